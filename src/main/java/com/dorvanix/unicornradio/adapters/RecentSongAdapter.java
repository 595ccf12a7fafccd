/*
 * Lists recently played songs in a ListView, one row per LastSongItem with artist, title, artwork
 * and a like icon. getView fills a reused row through its ViewHolder, picks an artwork URL from
 * whichever shape the item's artist JSON takes, and stores the row's position and like state as a
 * JSON tag on the like icon. Tapping that icon reaches onClick, which for an unliked song sends
 * the like through Song, marks the item liked at once and, after an accepted reply, saves it to
 * the local database through DatabaseHelper; each change to the items is followed by
 * notifyDataSetChanged.
 */
package com.dorvanix.unicornradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.LastSongItem;
import com.dorvanix.unicornradio.dataclass.Song;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongAdapter extends BaseAdapter implements View.OnClickListener {
    List<LastSongItem> lastSongItems;
    /**
     * Read once in the constructor, so a theme change only shows in a new adapter.
     */
    boolean isLight;
    public RecentSongAdapter(List<LastSongItem> lastSongItems) {
        this.lastSongItems = lastSongItems;
        isLight=Desing.isLightMode();
    }
    @Override
    public int getCount() {
        return lastSongItems.size();
    }

    @Override
    public LastSongItem getItem(int position) {
        return lastSongItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            LayoutInflater layoutInflater=(LayoutInflater) AppController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.song_entry,null);
            viewHolder.artistImageView= (NetworkImageView) convertView.findViewById(R.id.artistImageView);
            viewHolder.artistTextView= (TextView) convertView.findViewById(R.id.songArtistTextView);
            viewHolder.songTextView= (TextView) convertView.findViewById(R.id.songTitleTextView);
            viewHolder.likeImageView= (ImageView) convertView.findViewById(R.id.likeImageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        LastSongItem lastSongItem =getItem(position);
        viewHolder.artistTextView.setText(lastSongItem.getArtistName());
        viewHolder.songTextView.setText(lastSongItem.getSongTitle());
        String imageUrl="";
        try {
            JSONObject jsonObject=new JSONObject(lastSongItem.getArtistJson());
            // Keys are tried in this order and the first present one wins: data[0].track.imageurl,
            // enclosure.url, thumb_image, the third entry of artist.image with its #text, then
            // results[0].artworkUrl100. If none is present, or the JSON cannot be parsed or lacks
            // a nested key, imageUrl stays empty.
            if (jsonObject.has("data")){

                imageUrl = jsonObject.getJSONArray("data")
                        .getJSONObject(0)
                        .getJSONObject("track")
                        .getString("imageurl");
            }else  if(jsonObject.has("enclosure")){
                imageUrl=jsonObject.getJSONObject("enclosure").getString("url");
            }else if(jsonObject.has("thumb_image")){
                imageUrl=jsonObject.getString("thumb_image");
            }else if(jsonObject.has("artist")){
                imageUrl=jsonObject.getJSONObject("artist")
                        .getJSONArray("image")
                        .getJSONObject(2)
                        .getString("#text");
            }else if(jsonObject.has("results")){
                imageUrl=jsonObject.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before setImageUrl so the launcher icon is in place for this load while it runs and
        // if it fails.
        viewHolder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
        viewHolder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
        viewHolder.artistImageView.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());

        // The like icon first gets the theme's outline image; a liked song then overrides it with
        // the filled favorite image.
        if(isLight){
            viewHolder.artistTextView.setTextColor(Color.BLACK);
            viewHolder.songTextView.setTextColor(Color.BLACK);
            viewHolder.likeImageView.setImageResource(R.mipmap.dark_favorite);

        }else{
            viewHolder.artistTextView.setTextColor(Color.WHITE);
            viewHolder.songTextView.setTextColor(Color.WHITE);
            viewHolder.likeImageView.setImageResource(R.mipmap.light_favorite);

        }
        if (lastSongItem.isSongLike()){
            viewHolder.likeImageView.setImageResource(R.mipmap.favorite);
        }
        viewHolder.likeImageView.setVisibility(View.VISIBLE);
        // A fresh tag per bind carries this row's position and like state, since the single
        // adapter-level onClick has no other way to tell which row was tapped.
        final JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("position",position);
            jsonObject.put("isLike",lastSongItem.isSongLike());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.likeImageView.setTag(jsonObject);

        viewHolder.likeImageView.setOnClickListener(this);
        // Selecting the text views lets long names scroll if the layout gives them marquee
        // ellipsizing.
        viewHolder.artistTextView.setSelected(true);
        viewHolder.songTextView.setSelected(true);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        JSONObject jsonObject=(JSONObject)v.getTag();
        try {
            // A tap on an already liked row only reaches the log line; this method only adds
            // likes.
            if (!jsonObject.getBoolean("isLike")) {
                final int position = jsonObject.getInt("position");
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                rotateAnimation.setDuration(2000);
                // Repeat count 1 plays the spin twice, so the icon turns for about four seconds in
                // total.
                rotateAnimation.setRepeatCount(1);
                v.startAnimation(rotateAnimation);
                Song song = new Song();
                final LastSongItem lastSongItem = lastSongItems.get(position);

                // The callback indexes lastSongItems by the position captured at tap time, so it
                // updates whichever item sits at that index when the reply arrives.
                song.likeSong(lastSongItem.getSongTitle(), lastSongItem.getArtistName(), lastSongItem.getArtistJson(), new Song.SongInterface() {
                    @Override
                    public void postResponse(String response) {
                        // Only SUCCESS and UPDATED count as accepted; any other reply clears the
                        // early like flag.
                        if (response.equals("SUCCESS") || response.equals("UPDATED")) {
                            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AppController.getInstance());
                            if (databaseHelper.openDB()) {
                                // Stored as artist, a spaced dash, then title, e.g. Artist -
                                // Title, with the raw artist JSON beside it.
                                String songTitle = lastSongItem.getArtistName() + " - " + lastSongItem.getSongTitle();
                                // If the database cannot be opened or the insert fails, the flag
                                // set right after the request stays true and nothing here reverts
                                // it.
                                if (databaseHelper.insertSongToDB(songTitle, lastSongItem.getArtistJson())) {
                                    lastSongItems.get(position).setIsSongLike(true);
                                    notifyDataSetChanged();
                                }
                                // Closed only on the branch where openDB succeeded.
                                databaseHelper.closeDB();
                            }
                        } else {
                            lastSongItems.get(position).setIsSongLike(false);
                            notifyDataSetChanged();
                        }

                    }


                });
                // The row is marked liked at once, before the server replies; a failed request
                // unmarks it, so the like can be tried again.
                lastSongItems.get(jsonObject.getInt("position")).setIsSongLike(true);
                notifyDataSetChanged();
            }
            // Logs the tag's values as they were at bind time, not the flag just set.
            Log.d(RecentSongAdapter.class.getSimpleName(),"position: "+jsonObject.getInt("position")+", like: "+jsonObject.getBoolean("isLike"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static class ViewHolder{
        NetworkImageView artistImageView;
        TextView artistTextView;
        TextView songTextView;
        ImageView likeImageView ;

    }
}
