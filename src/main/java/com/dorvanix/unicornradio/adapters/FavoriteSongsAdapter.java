/*
 * Lists favourite songs stored as ContentValues rows, each showing artist, title and an artist
 * image, and lets the user remove one through a confirmation dialog. Each row's like icon carries
 * its position in its tag, and onClick reads that tag to find the song. On confirmation the song
 * is deleted from the database by its song_name. Only when that delete succeeds is the song
 * removed from the shared list and the list refreshed. The text colour is chosen once, when the
 * adapter is built.
 */
package com.dorvanix.unicornradio.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSongsAdapter extends BaseAdapter implements View.OnClickListener {
  // MARK: Members
  List<ContentValues> songsList;
  /**
   * Read once in the constructor and applied only when a row is first inflated, so a theme change
   * shows only in a new adapter.
   */
  boolean isLight;
  
  // MARK: Alert dialog
  Activity parentActivity;
  
  // MARK: Constructor
  public FavoriteSongsAdapter(List<ContentValues> songsList, Activity parentActivity) {
    this.songsList = songsList;
    this.isLight = Desing.isLightMode();
    
    // Serves as the context for the removal dialog.
    this.parentActivity = parentActivity;
  }
  
  // MARK: Adapter methods
  @Override
  public int getCount() {
    return this.songsList.size();
  }
  
  @Override
  public ContentValues getItem(int position) {
    return this.songsList.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    
    // The holder is kept in the view's tag so recycled rows skip the lookups below.
    if(convertView == null) {
      holder = new ViewHolder();
      LayoutInflater inflater = (LayoutInflater)AppController.getInstance().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.song_entry, null);
      
      holder.artistImageView = (NetworkImageView)convertView.findViewById(R.id.artistImageView);
      holder.artistTextView = (TextView)convertView.findViewById(R.id.songArtistTextView);
      holder.songTextView = (TextView)convertView.findViewById(R.id.songTitleTextView);
      holder.likeImageView = (ImageView)convertView.findViewById(R.id.likeImageView);
      // The like icon is shown on every favourite row and is the only control that removes a song.
      holder.likeImageView.setVisibility(View.VISIBLE);
      
      if(this.isLight) {
        holder.artistTextView.setTextColor(Color.BLACK);
        holder.songTextView.setTextColor(Color.BLACK);
      } else {
        holder.artistTextView.setTextColor(Color.WHITE);
        holder.songTextView.setTextColor(Color.WHITE);
      }
      
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
  
    ContentValues song = this.getItem(position);
    String artistName, songTitle;
    // Parts 0 and 1 are both read, so the split must return at least two entries. When part 0 is
    // empty, the artist falls back to part 1.
    String[] titleParts = Artist.splitFullSongTitle(song.getAsString("song_name"));
  
    if(! titleParts[0].isEmpty()) {
      artistName = titleParts[0];
    } else {
      artistName = titleParts[1];
    }
  
    if(titleParts[0].isEmpty()) {
      songTitle = titleParts[0];
    } else {
      songTitle = titleParts[1];
    }
    
    // MARK: NetworkImageView
    holder.artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
    holder.artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
  
    // The URL comes from the stored song_json, tried in order: thumb_image, then the third artist
    // image's #text, then the first result's artworkUrl100. JSON with none of these keys leaves
    // the URL empty.
    try {
      JSONObject json = new JSONObject(song.getAsString("song_json"));
      String imageUrl = "";
  
      if(json.has("thumb_image")) {
        imageUrl = json.getString("thumb_image");
      } else if(json.has("artist")) {
        JSONObject artistJson = json.getJSONObject("artist");
        // Needs at least three entries in the image array; with fewer, the JSONException is caught
        // and the row shows the default image.
        imageUrl = artistJson.getJSONArray("image").getJSONObject(2).getString("#text");
      } else if(json.has("results")) {
        // Needs at least one entry in results; an empty array ends in the catch below.
        imageUrl = json.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
      }
  
      holder.artistImageView.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());
    } catch(JSONException e) {
      e.printStackTrace();
      // An empty URL shows the default image instead of the previous row's.
      holder.artistImageView.setImageUrl("", AppController.getInstance().getImageLoader());
    }
  
    // MARK: TextViews
    holder.artistTextView.setText(artistName);
    holder.songTextView.setText(songTitle);
    // The position is read back in onClick to know which song was tapped.
    holder.likeImageView.setTag(position);
    
    // The adapter itself is the click listener for every row.
    holder.likeImageView.setOnClickListener(this);
    
    return convertView;
  }
  
  @Override
  public void onClick(View v) {
    // The position is fixed when the tap happens, so the dialog acts on that row even if the view
    // is rebound before the user answers.
    final int position = (Integer)v.getTag();
    
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.parentActivity);
    // The "no" text sits on the positive button and does nothing. The "yes" text sits on the
    // negative button and runs the deletion.
    alertDialogBuilder.setMessage(AppController.getInstance().getString(R.string.favorite_remove))
                      .setPositiveButton(AppController.getInstance().getString(R.string.no),
                                         new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                          }
                         }
                      )
                      .setNegativeButton(AppController.getInstance().getString(R.string.yes),
                                         new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            // The song's name is the key passed to deleteSong.
                            String title = getItem(position).getAsString("song_name");
                            
                            DatabaseHelper dbHelper = DatabaseHelper.getInstance(AppController.getInstance());
                            
                            // If the database cannot be opened, nothing is removed, and closeDB
                            // runs only after a successful open.
                            if(dbHelper.openDB()) {
                              boolean result = dbHelper.deleteSong(title);
                              
                              if(result) {
                                // Removing by position shifts later songs down.
                                // notifyDataSetChanged rebinds the rows, so their tags get the new
                                // positions.
                                songsList.remove(position);
                                notifyDataSetChanged();
                              }
                              
                              dbHelper.closeDB();
                            }
                          }
                         }
                      )
                      .show();
  }
  
  public static class ViewHolder {
    NetworkImageView artistImageView;
    TextView artistTextView, songTextView;
    ImageView likeImageView;
  }
}
