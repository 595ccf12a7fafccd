package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.dorvanix.unicornradio.dataclass.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Now-playing helpers: reads the current and the recent songs from the stream servers (SHOUTcast
 * 1 and 2, Icecast, radio.co, SAM cloud) and finds the artist picture JSON for a song. All network
 * methods block, so they run on background threads.
 */
public class Artist {

    public static final String ArtistKey = "ArtistKey";
    public static final String CurrentSongKey = "CurrentSongKey";
    public static final String artist_name = "artist_name";
    public static final String ITunesUrl = "https://itunes.apple.com/search?term=%s&entity=song&limit=1";

    /**
     * Upper bound for every recent-songs list.
     */
    private static final int LAST_SONGS = 10;

    /**
     * Keeps the account's artist-thumbnail.json (array of artist_name, thumb_image,
     * thumb_image_360, description).
     */
    public static void saveInPrefrecenc(String jsonData) {
        SharedPreferences preferences = AppController.getInstance()
                .getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(ArtistKey, jsonData);
        prefsEditor.commit();
    }

    /**
     * Keeps the last now-playing JSON (a song or a schedule entry).
     */
    public static void saveCurrentSongInPrefernce(String jsonData) {
        SharedPreferences preferences = AppController.getInstance()
                .getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(CurrentSongKey, jsonData);
        prefsEditor.commit();
    }

    /**
     * GETs the URL and decodes the body with the channel encoding (see Channel.getCharSet); an
     * empty encoding means UTF-8. Null on any failure or a status other than 200.
     */
    public static String getArtistJsonFromUrl(String url, String encoding) {
        return ServerUtilities.getJsonParsing(url,
                (encoding == null || encoding.isEmpty()) ? "UTF-8" : Channel.getCharSet(encoding));
    }

    /**
     * SHOUTcast v1 7.html: "listeners,status,peak,max,unique,bitrate,Artist - Title" inside the
     * body. The title is everything after the sixth comma. "" when unknown.
     */
    public static String getCurrentSongShoutcast1(String url, String encoding) {
        String page = getArtistJsonFromUrl(url, encoding);
        if (page == null)
            return "";
        // Tags are removed across line breaks (?s). The split stops at seven fields, so commas in
        // the title stay in it: "12,1,40,100,30,128,Foo, Bar - Baz" gives "Foo, Bar - Baz".
        String text = page.replaceAll("(?s)<[^>]*>", "").trim();
        String[] fields = text.split(",", 7);
        if (fields.length < 7)
            return "";
        // fromHtml decodes entities such as &amp; in the title.
        return Html.fromHtml(fields[6]).toString().trim();
    }

    /**
     * SHOUTcast v2 currentsong?sid=N: the body is the title itself.
     */
    public static String getCurrentSongShoutcast2(String url, String encoding) {
        String page = getArtistJsonFromUrl(url, encoding);
        if (page == null)
            return "";
        return page.trim();
    }

    /**
     * Icecast mount.xspf: the title of the first track.
     */
    public static String getCurrentSongIcecast(String url, String encoding) {
        String page = getArtistJsonFromUrl(url, encoding);
        if (page == null)
            return "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // This makes the parser refuse any document with a DOCTYPE, so no entity
                // declarations are read. Parsers without this feature throw here; that is ignored
                // and parsing goes on.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(page.trim()));
            Document doc = db.parse(is);
            // item(0) is null when the playlist has no track.
            Element track = (Element) doc.getElementsByTagName("track").item(0);
            if (track == null)
                return "";
            return new RSSParser().getValue(track, "title").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * radio.co status JSON: current_track.title.
     */
    public static String getCurrentRadioCo(String url, String encoding) {
        String page = getArtistJsonFromUrl(url, encoding);
        if (page == null)
            return "";
        try {
            // Any missing key throws, which gives "".
            return new JSONObject(page).getJSONObject("current_track").getString("title").trim();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * SAM cloud history (JSONP with callback=cb): the newest entry as "Artist - Title".
     */
    public static String getCurrentSamCloud(String url, String encoding) {
        String page = getArtistJsonFromUrl(url, encoding);
        // A null page is handled by getSamCloudHistory.
        JSONArray history = getSamCloudHistory(page);
        if (history == null || history.length() == 0)
            return "";
        // Entry 0 is taken as the newest.
        JSONObject song = history.optJSONObject(0);
        return song == null ? "" : getSamCloudTitle(song);
    }

    /**
     * SHOUTcast v1 played.html: the titles of the history table, newest first. Null when the page
     * is missing.
     */
    public List<String> getTenLastSongShoutcast1(String html) {
        return getPlayedTitles(html);
    }

    /**
     * SHOUTcast v2 played.html?sid=N: same table layout as v1.
     */
    public List<String> getTenLastSongShoutcast2(String html) {
        return getPlayedTitles(html);
    }

    /**
     * SAM cloud history JSONP: "Artist - Title" per entry, newest first. Null when it cannot be
     * read.
     */
    public List<String> getTenLastSongSamCloud(String jsonp) {
        JSONArray history = getSamCloudHistory(jsonp);
        if (history == null)
            return null;
        List<String> songs = new ArrayList<String>();
        // Stops at LAST_SONGS kept titles. Entries with neither artist nor title are skipped and
        // do not count.
        for (int i = 0; i < history.length() && songs.size() < LAST_SONGS; i++) {
            JSONObject song = history.optJSONObject(i);
            if (song != null) {
                String title = getSamCloudTitle(song);
                if (!title.isEmpty())
                    songs.add(title);
            }
        }
        return songs;
    }

    /**
     * Splits "Artist - Title" at the first " - ". Always two elements; without a separator the
     * first one is "" and the second holds the whole text.
     */
    public static String[] splitFullSongTitle(String fullTitle) {
        if (fullTitle == null)
            return new String[]{"", ""};
        // Only the first separator splits: "A - B - C" gives ["A", "B - C"].
        int index = fullTitle.indexOf(" - ");
        if (index < 0)
            return new String[]{"", fullTitle.trim()};
        // + 3 skips the " - " itself.
        return new String[]{fullTitle.substring(0, index).trim(), fullTitle.substring(index + 3).trim()};
    }

    /**
     * Artist picture JSON for the query, always a JSON object text ("{}" when nothing is found).
     * With a jsonUrl the station's own feed is returned. Otherwise: the account's
     * artist-thumbnail entry of that artist, then the local cache, then an iTunes search, whose
     * answer is cached.
     */
    public String getArtistJson(String query, String jsonUrl) {
        // A jsonUrl bypasses the thumbnails, the cache and iTunes, and its answer is never cached.
        if (jsonUrl != null && !jsonUrl.isEmpty()) {
            String json = getArtistJsonFromUrl(jsonUrl, "");
            return isJsonObject(json) ? json : "{}";
        }
        if (query == null || query.trim().isEmpty())
            return "{}";
        query = query.trim();

        JSONObject thumbnail = getArtistThumbnail(query);
        if (thumbnail != null)
            return thumbnail.toString();

        DatabaseHelper db = DatabaseHelper.getInstance(AppController.getInstance());
        // Each open/close pair runs under the helper's lock, so concurrent calls here do not
        // interleave them.
        synchronized (db) {
            try {
                if (db.openDB()) {
                    String cached = db.getArtistFromDatabase(query);
                    if (cached != null)
                        db.updateArtist(query);
                    db.closeDB();
                    // A cached text that is not a JSON object falls through to a fresh search.
                    if (isJsonObject(cached))
                        return cached;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String json;
        try {
            json = getArtistJsonFromUrl(String.format(ITunesUrl, URLEncoder.encode(query, "UTF-8")), "UTF-8");
            // A failed fetch returns null, which throws here and ends in the catch.
            JSONObject result = new JSONObject(json);
            // An empty result list would break the readers, which take results[0].
            if (result.optJSONArray("results") == null || result.getJSONArray("results").length() == 0)
                return "{}";
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }

        synchronized (db) {
            try {
                if (db.openDB()) {
                    // When the table is full, the oldest entry is removed before saving, so the
                    // table stays bounded.
                    if (db.isArtistTableFull()) {
                        String oldest = db.getOldestArtist();
                        if (oldest != null)
                            db.deleteArtist(oldest);
                    }
                    db.saveArtist(query, json);
                    db.closeDB();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static JSONObject getArtistThumbnail(String artistName) {
        SharedPreferences preferences = AppController.getInstance()
                .getSharedPreferences(Artist.class.getSimpleName(), Context.MODE_PRIVATE);
        String json = preferences.getString(ArtistKey, null);
        if (json == null)
            return null;
        try {
            JSONArray artists = new JSONArray(json);
            for (int i = 0; i < artists.length(); i++) {
                JSONObject artist = artists.optJSONObject(i);
                // The query is already trimmed, so only artist_name needs trimming. Case is
                // ignored.
                if (artist != null && artist.optString(artist_name).trim().equalsIgnoreCase(artistName))
                    return artist;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isJsonObject(String json) {
        if (json == null)
            return false;
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Rows of the played table whose first cell is a time ("14:02:11") and whose second cell is
     * the title; at most ten.
     */
    private static List<String> getPlayedTitles(String html) {
        if (html == null)
            return null;
        List<String> songs = new ArrayList<String>();
        // A row runs lazily up to the next <tr>, </table> or the end, so rows without </tr> still
        // split. Cells are split the same way.
        Pattern rowPattern = Pattern.compile("(?is)<tr[^>]*>(.*?)(?=<tr[^>]*>|</table>|$)");
        Pattern cellPattern = Pattern.compile("(?is)<td[^>]*>(.*?)(?=<td[^>]*>|</tr>|$)");
        Matcher rowMatcher = rowPattern.matcher(html);
        while (rowMatcher.find() && songs.size() < LAST_SONGS) {
            Matcher cellMatcher = cellPattern.matcher(rowMatcher.group(1));
            List<String> cells = new ArrayList<String>();
            // Only the first two cells are read: the time and the title.
            while (cellMatcher.find() && cells.size() < 2) {
                cells.add(Html.fromHtml(cellMatcher.group(1)).toString().trim());
            }
            // The time check drops header rows. "14:02:11" and "9:05" pass; "Played @" does not.
            if (cells.size() == 2 && cells.get(0).matches("\\d{1,2}:\\d{2}(:\\d{2})?") && !cells.get(1).isEmpty()) {
                songs.add(cells.get(1));
            }
        }
        return songs;
    }

    /**
     * Unwraps "cb([...]);" to the array; a bare array is accepted too. Null when unreadable.
     */
    private static JSONArray getSamCloudHistory(String jsonp) {
        if (jsonp == null)
            return null;
        String json = jsonp.trim();
        int start = json.indexOf('(');
        int end = json.lastIndexOf(')');
        // Text starting with "[" is used as it is. "cb([{...}]);" becomes "[{...}]".
        if (!json.startsWith("[") && start >= 0 && end > start)
            json = json.substring(start + 1, end).trim();
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getSamCloudTitle(JSONObject song) {
        // Capitalised keys win when present; otherwise the lower-case ones are used, and a missing
        // key gives "".
        String artist = song.has("Artist") ? song.optString("Artist") : song.optString("artist");
        String title = song.has("Title") ? song.optString("Title") : song.optString("title");
        artist = artist.trim();
        title = title.trim();
        if (artist.isEmpty())
            return title;
        if (title.isEmpty())
            return artist;
        return artist + " - " + title;
    }
}
