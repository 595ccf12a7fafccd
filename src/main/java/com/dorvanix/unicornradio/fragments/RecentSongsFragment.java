/*
 * Shows the recently played songs of the current radio channel in a pull-to-refresh list. Creating
 * the view starts RecentSongsAsyncTask, and each swipe starts another one. The task reads the
 * stored channel settings and fetches the history from a source chosen by stream_type. It builds
 * LastSongItem rows, each marked liked when the songs table holds its "artist - title" text.
 * onPostExecute then installs a new RecentSongAdapter, or shows an alert when the result is null,
 * and a tapped row opens FullScreenImageActivity with that row's text and stored JSON.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.adapters.RecentSongAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongsFragment extends Fragment implements  AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefreshLayout ;
    ListView recentsSongListView;
    ProgressBar progressBar;
    /**
     * Null before the first successful load and replaced on each one after; onItemClick reads rows
     * from it.
     */
    RecentSongAdapter  recentSongAdapter ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_list_layout, null);

        initViews(rootView);
        // Lets onCreateOptionsMenu run so the phone layout can adjust the action bar items.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown.
        // This needs the menu to hold at least four items, since getItem throws for a missing
        // index. Tablets keep the menu as inflated.
        if(!Desing.isTabletDevice()){
            //for bar menu
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }

    }

    public  void  initViews(View rootView) {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLatout);
        recentsSongListView = (ListView) rootView.findViewById(R.id.refershListView);
        progressBar     = (ProgressBar) rootView.findViewById(R.id.refreshProgressBar);

        if (!Desing.isTabletDevice()) {
            // Color.parseColor throws if the stored design colour string is not a colour it can
            // read.
            rootView.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
        }
        //light or dark theam
        if (Desing.isLightMode()) {
            recentsSongListView.setDivider(getResources().getDrawable(R.mipmap.light_devider));
        }
        else {
            recentsSongListView.setDivider(getResources().getDrawable(R.mipmap.dark_devider));
        }

        // The spinner stays visible until the task's onPostExecute hides it, and the load starts
        // as soon as the views exist.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setOnRefreshListener(this);
        recentsSongListView.setOnItemClickListener(this);

        new RecentSongsAsyncTask().execute();
    }


    /**
     * Does the network and database work off the main thread. A null result means no list could be
     * built: an unsupported stream type, a failed download, a parse error or a radio.co reply
     * without usable history.
     */
    private class RecentSongsAsyncTask extends AsyncTask<Void, Void, List<LastSongItem>> {

        @Override
        protected List<LastSongItem> doInBackground(Void... voids) {
            String playedHtmllink = null;

            String json = null ;
            int currentChannel = Channel.getCurrentStation();

            try {

                // Picks the current station's entry from the channel array stored in preferences.
                // An out-of-range index or bad JSON throws JSONException, and the task then
                // returns null.
                JSONObject channel = Channel.getJsonObject(Channel.getPreference()).getJSONObject(currentChannel);

                // Only these four stream types have a history source; any other type falls through
                // to the final return null.
                if(channel.getString("stream_type").equals("shoutcast2")
                        || channel.getString("stream_type").equals("shoutcast1")
                        || channel.getString("stream_type").equals("samcloud")
                        || channel.getString("stream_type").equals("radio.co")   ){

                    List<LastSongItem> recentSongs = null ;
                    if (!channel.getString("stream_type").equals("radio.co")) {
                        // When the username resource equals "112", the history comes from a feed
                        // derived from json_url instead of from server_link.
                        if (AppController.getInstance().getString(R.string.username).equals("112")) {
                            String jsonURL = channel.getString("json_url");
                            // For example, a json_url ending in /rpc/abc/streaminfo.get turns into
                            // one ending in /recentfeed/abc/json/.
                            jsonURL = jsonURL.replace("/rpc/", "/recentfeed/");
                            jsonURL = jsonURL.replace("streaminfo.get", "json/");
                            String feedJson = Artist.getArtistJsonFromUrl(jsonURL, channel.has("channel_encoding") ? channel.getString("channel_encoding") : "");
                            if (feedJson == null) return null;

                            JSONObject fullSong = new JSONObject(feedJson);
                            JSONArray songs = fullSong.getJSONArray("items");

                            recentSongs = new ArrayList<LastSongItem>();


                            for (int i =0; i < songs.length() ; i++) {
                                LastSongItem newsongitem = new LastSongItem();

                                // getString throws when a feed item lacks title, and the catch
                                // then ends the whole load with null.
                                String title = songs.getJSONObject(i).getString("title") ;

                                String artistAndTitle[] = Artist.splitFullSongTitle(title);

                                // When the first part of the split is empty, the second part
                                // becomes the artist name and the song title is set to that empty
                                // first part. Otherwise the two parts map to artist and title in
                                // order.
                                String artist = artistAndTitle[0].isEmpty() ? artistAndTitle[1] : artistAndTitle[0];
                                newsongitem.setArtistName(artist);


                                String songTitle =  artistAndTitle[0].isEmpty() ? artistAndTitle[0] : artistAndTitle[1];
                                newsongitem.setSongTitle(songTitle);

                                // In this branch the row keeps the feed item itself as its JSON;
                                // the other branches look up artist JSON by name.
                                newsongitem.setArtistJson(songs.getJSONObject(i).toString());

                                // The database is opened and closed around each lookup. When
                                // openDB fails, the row keeps whatever like state LastSongItem
                                // starts with.
                                DatabaseHelper db = DatabaseHelper.getInstance(AppController.getInstance());
                                if (db.openDB()) {
                                    // The key is "artist - title", the same text onItemClick
                                    // passes on as the song extra.
                                    boolean isSaved = db.isSongInSongsTable(newsongitem.getArtistName() + " - " + newsongitem.getSongTitle());
                                    newsongitem.setIsSongLike(isSaved);
                                    db.closeDB();

                                }

                                recentSongs.add(newsongitem);
                            }

                            return recentSongs;
                        }

                        // Shoutcast1 uses server_link plus /played.html unchanged; samcloud
                        // replaces this URL below and shoutcast2 adds its stream id.
                        playedHtmllink = channel.getString("server_link") + "/played.html";

                        if (channel.getString("stream_type").equals("samcloud")) {

                            // Samcloud history comes from its web API, addressed by the channel's
                            // streamid and token and asking for the last ten entries as JSON with
                            // a cb callback.
                            playedHtmllink = String.format("http://samweb.spacialaudio.com/webapi/station/%s/history?token=%s&top=10&format=json&callback=cb", channel.getString("streamid"), channel.getString("token"));

                        }

                        if (channel.getString("stream_type").equals("shoutcast2")) {
                            // The sid query parameter names the channel's stream id on the server.
                            playedHtmllink = playedHtmllink + "?sid=" + channel.getString("streamid");
                        }

                        json = Artist.getArtistJsonFromUrl(playedHtmllink,  channel.has("channel_encoding") ? channel.getString("channel_encoding") : "" );

                        if (json == null) {
                            return null;
                        }

                        Artist artist = new Artist();
                        List<String> last10Songs = null;

                        // Each stream type has its own parser for the downloaded text; a null from
                        // the parser ends the load with null.
                        if (channel.getString("stream_type").equals("samcloud")) {
                            last10Songs = artist.getTenLastSongSamCloud(json);
                        } else {
                            if (channel.getString("stream_type").equals("shoutcast2")) {
                                last10Songs = artist.getTenLastSongShoutcast2(json);
                            } else {
                                last10Songs = artist.getTenLastSongShoutcast1(json);
                            }
                        }

                        if (last10Songs == null) {
                            return null;
                        }

                        recentSongs = new ArrayList<LastSongItem>();

                        DatabaseHelper db = DatabaseHelper.getInstance(AppController.getInstance());

                        // Unlike the other branches, a failure inside this loop keeps the rows
                        // built so far: the catch closes the database and the partial list is
                        // returned.
                        try {

                            for (int i = 0; i < last10Songs.size(); i++) {
                                LastSongItem song = new LastSongItem();

                                String[] artistAndSongName = Artist.splitFullSongTitle(last10Songs.get(i));
                                String artistName = artistAndSongName[0].isEmpty() ? artistAndSongName[1] : artistAndSongName[0];
                                song.setArtistName(artistName);

                                String songTitle = artistAndSongName[0].isEmpty() ? artistAndSongName[0] : artistAndSongName[1];
                                song.setSongTitle(songTitle);

                                // Artist JSON is fetched by artist name alone, with one call per
                                // row, all on this background thread.
                                song.setArtistJson(artist.getArtistJson(song.getArtistName(), ""));

                                if (db.openDB()) {
                                    boolean isSaved = db.isSongInSongsTable(song.getArtistName() + " - " + song.getSongTitle());
                                    song.setIsSongLike(isSaved);
                                    db.closeDB();
                                }

                                recentSongs.add(song);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (db != null) {
                                db.closeDB();
                            }
                        }

                        return recentSongs;

                    } else {
                        // radio.co channels are read from a status document whose URL
                        // updateRadioCOURL derives from server_link.
                        json = channel.getString("server_link");
                        json = updateRadioCOURL(json);
                        json = Artist.getArtistJsonFromUrl(json , channel.has("channel_encoding") ? channel.getString("channel_encoding") : "");
                        if (json == null) return null;

                        JSONObject radioCo = new JSONObject(json);
                        // A reply without history skips this block and ends at the final return
                        // null. Entries without title are skipped, so the list can be shorter than
                        // history.
                        if (radioCo.has("history")) {
                            JSONArray history = radioCo.getJSONArray("history");
                            if (history != null) {
                                recentSongs = new ArrayList<LastSongItem>();

                                for (int i = 0; i < history.length(); i++) {
                                    LastSongItem song = new LastSongItem();
                                    JSONObject songObj = history.getJSONObject(i);
                                    if (songObj.has("title")) {
                                        String fullTitle = songObj.getString("title");
                                        String[] artistAndSongName = Artist.splitFullSongTitle(fullTitle);

                                        String artistName = artistAndSongName[0].isEmpty() ? artistAndSongName[1] : artistAndSongName[0];
                                        song.setArtistName(artistName);

                                        String songTitle = artistAndSongName[0].isEmpty() ? artistAndSongName[0] : artistAndSongName[1];
                                        song.setSongTitle(songTitle);

                                        Artist artist = new Artist();
                                        song.setArtistJson(artist.getArtistJson(song.getArtistName(), ""));

                                        DatabaseHelper db = DatabaseHelper.getInstance(AppController.getInstance());
                                        if (db.openDB()) {
                                            boolean isSaved = db.isSongInSongsTable(song.getArtistName() + " - " + song.getSongTitle());
                                            song.setIsSongLike(isSaved);
                                            db.closeDB();
                                        }

                                        recentSongs.add(song);
                                    }

                                }

                                return recentSongs;
                            }

                        }

                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<LastSongItem> lastSongItems) {
            super.onPostExecute(lastSongItems);
            // Skips all view work when the fragment was detached while the task ran, since
            // getString and getActivity need an attached fragment.
            if (RecentSongsFragment.this.isAdded()) {
                progressBar.setVisibility(View.INVISIBLE);
                if(lastSongItems != null){
                    // A fresh adapter per load replaces the previous list entirely.
                    recentSongAdapter = new RecentSongAdapter(lastSongItems);
                    recentsSongListView.setAdapter(recentSongAdapter);
                }else{

                    // A null result leaves any earlier list in place and explains the failure in
                    // an alert.
                    new SweetAlertDialog(getActivity())
                            .setTitleText(getString(R.string.Last_Songs))
                            .setContentText(getString(R.string.last_song_shoutcast))
                            .show();

                }
                // Restores the scroll container setting that onRefresh turned off, and stops the
                // swipe spinner on both outcomes.
                recentsSongListView.setScrollContainer(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public static  String updateRadioCOURL(String metaUrl) {
        return metaUrl.replace("http://streaming", "http://public")
                .replace("http://streamer", "http://public").replace("http://stream", "http://public")
                .replace("radio.co/", "radio.co/stations/")
                .replace("low", "status").replace("listen", "status");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Rows only appear through recentSongAdapter, so a click always finds the adapter that
        // produced the row.
        LastSongItem songItem = recentSongAdapter.getItem(position);

        String json = songItem.getArtistJson();
        String info = songItem.getArtistName() + " - " + songItem.getSongTitle();

        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
        intent.putExtra("song", info);
        // The activity receives the "artist - title" text and the row's stored JSON.
        intent.putExtra("json", json);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Scrolling is turned off while reloading and restored in onPostExecute; each swipe starts
        // a new task.
        recentsSongListView.setScrollContainer(false);
        new RecentSongsAsyncTask().execute();
    }
}
