/*
 * Holds one playlist read from a JSON object — name, order URL, total duration, image and its list
 * of `SongModel` tracks — plus a mutable `isPlaying` flag used only by the UI. It also stores and
 * reads the raw playlist JSON text in a private preferences file named after the class, under the
 * key "playlist". An instance made with the no-argument constructor is used only for that storage,
 * and `getJsonObject` turns the stored text back into a `JSONArray`.
 */
package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistModel{

    //model
    public static final String Playlist = "playlist";

    //Playlist Keys
    public interface PlaylistKeys{
        /**
         * Field names expected in each playlist object of the JSON; `songs` must be an array of
         * song objects.
         */
        String playlist_name = "playlist_name";
        String buy_album_url = "buy_album_url";
        String total_duration = "total_duration";
        String playlist_image = "playlist_image";
        String songs = "songs";
    }


    //public variables
    public String playlistName, playlistOrderURL, playlistTotalDuration, playlistImage;

    //isPlyaing
    public boolean isPlaying = false;


    /**
     * Filled only by the JSON constructor, and left empty when no songs parse.
     */
    public ArrayList<SongModel> arrayTracks = new ArrayList<>();



    /**
     * If "songs" is missing or not an array, the track list stays empty. If one song fails, the
     * songs before it are kept and the rest are dropped.
     */
    public PlaylistModel(JSONObject jsonObject){
        playlistName = JsonParser.getStringWithNotNull(jsonObject, PlaylistKeys.playlist_name);
        playlistOrderURL = JsonParser.getStringWithNotNull(jsonObject, PlaylistKeys.buy_album_url);
        playlistTotalDuration = JsonParser.getStringWithNotNull(jsonObject, PlaylistKeys.total_duration);
        playlistImage = JsonParser.getStringWithNotNull(jsonObject, PlaylistKeys.playlist_image);

        try {
            JSONArray tracksArray = jsonObject.getJSONArray(PlaylistKeys.songs);

            for (int i= 0; i < tracksArray.length(); i++){
                SongModel songModel = new SongModel(tracksArray.getJSONObject(i));
                arrayTracks.add(songModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public PlaylistModel() {

    }


    public void saveInPreference(String json){
        // Storage is a private preferences file named after this class, with the JSON text under
        // the `Playlist` key, so every instance shares the same stored value.
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(Playlist, json);
        // `apply` updates the in-memory preferences at once and writes to disk in the background,
        // so a `getPreference` right after this already sees the new text.
        ed.apply();
    }

    public String getPreference(){
        SharedPreferences prefs = AppController.getInstance().getSharedPreferences(PlaylistModel.class.getSimpleName(), Context.MODE_PRIVATE);
        return prefs.getString(Playlist, null);
    }

    /**
     * Returns the stored text parsed as a JSON array, or null when nothing is stored or the text
     * is not a valid array.
     */
    public JSONArray getJsonObject(){
        try {
            String json = getPreference();
            if(json != null){
                return new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
