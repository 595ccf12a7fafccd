/*
 * Keeps a local SQLite store of three tables: artists with a JSON payload and a last-touched
 * timestamp, songs with a JSON payload, and poll ids. One shared instance comes from getInstance,
 * and openDB must succeed first to set the db handle that every other method uses; closeDB
 * releases it. Each data method wraps its one statement in its own transaction, marks it
 * successful only after the statement ran, and ends it in finally, so a failed step is rolled
 * back. Failures are printed and folded into the return value (false, null, 0 or a partly filled
 * list), so for lookups false or null covers both a missing row and an error.
 */
package com.dorvanix.unicornradio.assets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared instance built lazily by getInstance with the Context of the first call; contexts
     * passed on later calls are ignored.
     */
    private static DatabaseHelper dInstance;


    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (dInstance == null) {
            dInstance = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        return dInstance;
    }


    /**
     * Set only by openDB; every query and update below goes through it, so openDB has to succeed
     * before any of them, and after closeDB openDB must be called again.
     */
    private SQLiteDatabase db;

    public static final String DATABASE_NAME = "CentavaDatabase";
    /**
     * Raising this number makes the framework run onUpgrade the next time an existing database is
     * opened.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * getInstance passes DATABASE_NAME and DATABASE_VERSION here; an instance built directly has
     * its own db field, separate from the shared one.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // when on First run
    @Override
    public void onCreate(SQLiteDatabase _db) {
        // artist_name is the primary key, so a second save of the same name fails; artist_date
        // defaults to SQLite's CURRENT_TIMESTAMP, a UTC 'YYYY-MM-DD HH:MM:SS' text, so saveArtist
        // gets a date without setting one.
        String createArtist = "CREATE TABLE IF NOT EXISTS \"" + ARTIST_TABLE +
                "\" (\"" + ARTIST_NAME + "\" VARCHAR PRIMARY KEY  NOT NULL , \"" + ARTIST_JSON + "\" VARCHAR, \"" + ARTIST_DATE + "\" DATETIME NOT NULL  DEFAULT " + "CURRENT_TIMESTAMP);";
        // song_name is the key and song_json cannot be null, so each name is stored at most once
        // and only with a JSON value.
        String createSongstable = String.format("CREATE TABLE IF NOT EXISTS \"%s\" (\"%s\" VARCHAR PRIMARY KEY  NOT NULL  UNIQUE , \"%s\" VARCHAR NOT NULL );",
                SONGS_TABLE,
                SONG_NAME,
                SONG_JSON);
        // Declaring poll_id INTEGER PRIMARY KEY makes it the table's rowid, so ids are held as
        // integers and each appears once.
        String createPollsTable = String.format("CREATE TABLE IF NOT EXISTS %s( %s INTEGER PRIMARY KEY  NOT NULL  UNIQUE);",
                TABLE_POLLS,
                KEY_POLL_ID);

        _db.execSQL(createArtist);
        _db.execSQL(createSongstable);
        _db.execSQL(createPollsTable);
    }

    // when upgrade
    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Only Artist and Songs are dropped; Polls is left, and since onCreate uses IF NOT EXISTS
        // its rows survive an upgrade while cached artists and songs are lost.
        _db.execSQL("DROP TABLE IF EXISTS " + ARTIST_TABLE);
        _db.execSQL("DROP TABLE IF EXISTS " + SONGS_TABLE);
        onCreate(_db);
    }


    //
    // --------- Common Methods ---------
    //

    //To open Writable database

    public boolean openDB() {
        boolean success = true;
        try {
            // getWritableDatabase creates or upgrades the file on first use, running onCreate or
            // onUpgrade; if it throws, db is not assigned and false is returned.
            db = this.getWritableDatabase();

        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    //Close DB

    public void closeDB() {
        // Closes the handle from openDB; openDB has to run again before any other method here.
        db.close();
    }

    // ---------- Artist Methods---------

    //Tables
    private static final String ARTIST_TABLE = "Artist";

    // Table Columns names And DataBase data types
    private static final String ARTIST_NAME = "artist_name";
    private static final String ARTIST_JSON = "artist_json";
    private static final String ARTIST_DATE = "artist_date";


    //insert artist
    public boolean saveArtist(String artistName, String artistJSON) {
        boolean success = true;
        try {

            // insertOrThrow raises SQLException on a constraint failure such as an existing
            // artist_name; the catch turns that into false and endTransaction rolls back because
            // setTransactionSuccessful was skipped.
            db.beginTransaction();
            ContentValues v = new ContentValues();
            v.put(ARTIST_NAME, artistName);
            v.put(ARTIST_JSON, artistJSON);
            db.insertOrThrow(ARTIST_TABLE, null, v);
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "saveArtist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Update artist's date to the current UTC time.
    public boolean updateArtist(String artist) {
        boolean success = true;
        try {

            // Uses the same UTC 'yyyy-MM-dd HH:mm:ss' form as the CURRENT_TIMESTAMP default, so in
            // getOldestArtist the text order of artist_date matches time order for saved and
            // updated rows alike.
            SimpleDateFormat yyyyMMddTHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            yyyyMMddTHHmmss.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dt = new Date();

            db.beginTransaction();
            ContentValues v = new ContentValues();
            v.put(ARTIST_DATE, yyyyMMddTHHmmss.format(dt));
            // Matches by exact name; if no row has that name nothing changes and true is still
            // returned, since the affected row count is not checked.
            db.update(ARTIST_TABLE, v, ARTIST_NAME + " = ?", new String[]{artist});
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "updateArtist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return true if artist exist in the DB and false if not.
    public boolean isArtistExist(String artistToGet) {
        boolean success = true;
        int result = 0;


        // Counts rows with that name instead of fetching them; as artist_name is the key, the
        // count is 0 or 1.
        String select = String.format(
                "SELECT count(*) FROM \"%s\" WHERE \"%s\"=?",
                ARTIST_TABLE,
                ARTIST_NAME);
        try {
            db.beginTransaction();
            SQLiteStatement s = db.compileStatement(select);
            s.bindString(1, artistToGet);
            // simpleQueryForLong returns the single count; 0 becomes false, and any error also
            // gives false.
            result = (int) s.simpleQueryForLong();

            if (result == 0){
                success = false;
            }
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "isArtistExist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;

        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;

        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;

        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return artist's json from db
    public String getArtistFromDatabase(String artistToGet) {
        String jsonToReturn = null;

        String select = String.format(
                "SELECT * FROM \"%s\" WHERE \"%s\"=?",
                ARTIST_TABLE,
                ARTIST_NAME);
        try {
            db.beginTransaction();
            // SELECT * returns all three columns and the JSON is picked by column name, so column
            // order does not matter.
            Cursor c = db.rawQuery(select, new String[]{artistToGet});
            // With no matching row null is returned.
            if (c.moveToFirst()){
                jsonToReturn = c.getString(c.getColumnIndex(ARTIST_JSON));
            }
            c.close();
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "getArtistFromDatabase");
        } catch (SQLException e) {
            e.printStackTrace();
            // Failure returns null, the same value as a missing artist; the finally block still
            // ends the transaction before the return takes effect.
            return null;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            db.endTransaction();
        }

        return jsonToReturn;
    }

    //Return Artist count
    public int getArtistCount() {

        int result = 0;


        String select = String.format(
                "SELECT count(*) FROM %s",
                ARTIST_TABLE);
        try {
            db.beginTransaction();
            SQLiteStatement s = db.compileStatement(select);
            // Counts every artist row; on failure result is reset to 0, which isArtistTableFull
            // reads as not full.
            result = (int) s.simpleQueryForLong();

            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "getArtistCount");
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;

        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            result = 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        finally {
            db.endTransaction();
        }

        return result;
    }

    //Is artist table is full
    public boolean isArtistTableFull(){
        // Full at 10000 rows or more: with 9999 rows this returns false, with 10000 true; a read
        // error counts as 0 rows and gives false.
        return getArtistCount() >= 10000;
    }

    //Delete artist by name
    public boolean deleteArtist(String artist) {
        boolean success = true;
        try {

            db.beginTransaction();
            // The number of deleted rows is ignored, so deleting an absent name still returns
            // true.
            db.delete(ARTIST_TABLE, ARTIST_NAME + "=?", new String[]{artist});
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "deleteArtist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return Oldest Artist name by date.
    public String getOldestArtist() {
        String resultToReturn = null;


        // Ascending order on artist_date with limit 1 picks the row saved or last updated
        // earliest, because both paths write the same UTC text form; an empty table yields null.
        String select = String.format(
                "SELECT * FROM \"%s\"  ORDER BY \"%s\" limit 1",
                ARTIST_TABLE,
                ARTIST_DATE);
        try {
            db.beginTransaction();
            Cursor c = db.rawQuery(select, null);
            if (c.moveToFirst()){
                resultToReturn = c.getString(c.getColumnIndex(ARTIST_NAME));
            }
            c.close();
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "getOldestArtist");
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            db.endTransaction();
        }

        return resultToReturn;
    }

    // --------- Songs Methods ---------

    //Tables
    private static final String SONGS_TABLE = "Songs";

    // Table Columns names And DataBase data types
    public static final String SONG_NAME = "song_name";
    /**
     * Both public names are also the keys of each ContentValues in the list from
     * getAllSongsFromTable.
     */
    public static final String SONG_JSON = "song_json";

    //insert song
    public boolean insertSongToDB(String songName, String songJSON) {
        boolean success = true;
        try {

            db.beginTransaction();
            ContentValues v = new ContentValues();
            v.put(SONG_NAME, songName);
            v.put(SONG_JSON, songJSON);
            // A name already in Songs makes insertOrThrow fail, so a repeat save returns false and
            // leaves the stored JSON unchanged.
            db.insertOrThrow(SONGS_TABLE, null, v);
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "saveSong");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return true if song name  exist in the DB and false if not.
    public boolean isSongInSongsTable(String songName) {
        boolean success = true;
        int result = 0;


        String select = String.format(
                "SELECT count(*) FROM \"%s\" WHERE \"%s\"=?",
                SONGS_TABLE,
                SONG_NAME);
        try {
            db.beginTransaction();
            SQLiteStatement s = db.compileStatement(select);
            s.bindString(1, songName);
            // Count of rows with this song_name, 0 or 1 given the key; a count of 0 or any error
            // gives false.
            result = (int) s.simpleQueryForLong();

            if (result == 0){
                success = false;
            }
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "isArtistExist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;

        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;

        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;

        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return all songs in Songs table
    public List<ContentValues> getAllSongsFromTable(){
        List<ContentValues> returnList = new ArrayList<>();
        try {
            db.beginTransaction();
            // Each row becomes a ContentValues keyed by SONG_NAME and SONG_JSON; an empty table
            // gives an empty list, and if reading fails midway the list keeps the rows already
            // added.
            Cursor c = db.rawQuery("SELECT * FROM \"" + SONGS_TABLE + "\"", null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ContentValues v = new ContentValues();
                    v.put(SONG_NAME, c.getString(c.getColumnIndex(SONG_NAME)));
                    v.put(SONG_JSON, c.getString(c.getColumnIndex(SONG_JSON)));
                    returnList.add(v);
                    c.moveToNext();
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return returnList;
    }

    //Delete song by name
    public boolean deleteSong(String song) {
        boolean success = true;
        try {

            db.beginTransaction();
            // The deleted-row count is not checked, so an unknown song name still yields true.
            db.delete(SONGS_TABLE, SONG_NAME + "=?", new String[]{song});
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "deleteSong");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }



    // --------- Polls Methods ---------

    //Tables
    public static final String TABLE_POLLS = "Polls";

    // Table Columns names And DataBase data types
    private static final String KEY_POLL_ID = "poll_id";


    //insert poll id
    public boolean insertPollIdToPollsTable(String pollId) {
        boolean success = true;
        try {

            db.beginTransaction();
            ContentValues v = new ContentValues();
            // The id goes in as text; because poll_id is INTEGER PRIMARY KEY, SQLite stores
            // numeric text such as "42" as the integer 42, and an id already present makes
            // insertOrThrow fail so false is returned.
            v.put(KEY_POLL_ID, pollId);
            db.insertOrThrow(TABLE_POLLS, null, v);
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "savePoll");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }

    //Return true if poll exist in the DB and false if not.
    public boolean isPollInTable(String pollId) {
        boolean success = true;
        int result = 0;


        String select = String.format(
                "SELECT count(*) FROM \"%s\" WHERE \"%s\"=?",
                TABLE_POLLS,
                KEY_POLL_ID);
        try {
            db.beginTransaction();
            SQLiteStatement s = db.compileStatement(select);
            // A count of 0 or any error gives false; true means a row with this poll id was found.
            s.bindString(1, pollId);
            result = (int) s.simpleQueryForLong();

            if (result == 0){
                success = false;
            }
            db.setTransactionSuccessful();
            Log.d(DatabaseHelper.class.getSimpleName(), "isPollExist");
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            success = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            db.endTransaction();
        }

        return success;
    }
}
