/*
 * Holds one song's metadata parsed from a JSON object, passes it between Android components as a
 * Parcelable, and can post a view record for a song to a server. The JSON constructor reads each
 * field through JsonParser and turns the two permission flags into booleans. The Parcel
 * constructor and writeToParcel must handle the same nine values in the same order. songJSON keeps
 * the source JSON text but is never written to the parcel, so a copy rebuilt through CREATOR has
 * it null.
 */
package com.dorvanix.unicornradio.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.helper.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SongModel implements Parcelable {


    /**
     * Reads six strings and then three bytes, in exactly the order writeToParcel writes them; any
     * nonzero byte becomes true. A new parcelled field has to be added to both methods at the same
     * position.
     */
    private SongModel(Parcel in) {
        songID = in.readString();
        songName = in.readString();
        artistName = in.readString();
        songDuration = in.readString();
        songURL = in.readString();
        orderURL = in.readString();
        isAllowOrder = in.readByte() != 0;
        isAllowDownload = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
    }

    /**
     * Android uses this factory to rebuild SongModel objects from a Parcel; each one goes through
     * the private Parcel constructor.
     */
    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    /**
     * The constant names do not always match the JSON keys: song_artist reads "artist_name" and
     * song_id reads "track_id".
     */
    public interface SongKeys {
        String song_name = "song_name", song_file_url = "song_file_url", song_artist = "artist_name",
                song_id = "track_id", song_duration = "song_duration", allow_download = "allow_download", buy_song_url = "buy_song_url", allow_order = "allow_order";
    }

    public String songName, artistName, songDuration, songURL, songID, songJSON, orderURL;
    /**
     * The JSON constructor always resets isPlaying to false, so only a parcelled copy carries a
     * true value across.
     */
    public boolean isAllowOrder = false, isAllowDownload = false, isPlaying = false;

    public SongModel(JSONObject jsonObject) {
        this.songName = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_name);
        this.artistName = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_artist);
        this.songDuration = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_duration);
        this.songURL = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_file_url);
        this.songID = JsonParser.getStringWithNotNull(jsonObject, SongKeys.song_id);
        // Only the text "1" (any case) enables download; for example "0", "true" or an empty value
        // all give false.
        this.isAllowDownload = JsonParser.getStringWithNotNull(jsonObject, SongKeys.allow_download).equalsIgnoreCase("1");
        this.orderURL = JsonParser.getStringWithNotNull(jsonObject, SongKeys.buy_song_url);
        // Ordering needs both allow_order equal to "1" and a non-empty buy_song_url, so "1" with
        // an empty URL gives false. This relies on orderURL being assigned on the line above.
        this.isAllowOrder = JsonParser.getStringWithNotNull(jsonObject, SongKeys.allow_order).equalsIgnoreCase("1") && !orderURL.isEmpty();
        this.isPlaying = false;
        this.songJSON = jsonObject.toString();
    }

    /**
     * Queues a POST on the app's shared Volley queue and returns at once. Both listeners are
     * empty, so the response and any failure are ignored. The id sent is the songId argument, not
     * this model's songID.
     */
    public void songViewPost(final String songId){
        String url="http://www.radio-host.example/account/process_tracks_view.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("song_id", songId);
                params.put("user_id",AppController.getInstance().getString(R.string.username));
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().add(postRequest);

    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 bytes, and the order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songID);
        dest.writeString(songName);
        dest.writeString(artistName);
        dest.writeString(songDuration);
        dest.writeString(songURL);
        dest.writeString(orderURL);
        dest.writeByte((byte) (isAllowOrder ? 1 : 0));
        dest.writeByte((byte) (isAllowDownload ? 1 : 0));
        dest.writeByte((byte) (isPlaying ? 1 : 0));
    }
}
