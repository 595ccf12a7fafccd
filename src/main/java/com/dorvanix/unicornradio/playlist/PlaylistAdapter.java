/*
 * Binds a list of playlists or of songs to rows of `R.layout.adapter_playlist`, with one adapter
 * instance working in a single mode fixed at construction. `getView` reuses recycled rows through
 * a view holder. For each row it resets theme colours, fills in text, and sets icons and
 * visibility for the current mode and play state. It tags each of the four image buttons with the
 * row position. The adapter is their shared click listener and forwards each click to the
 * `PlaylistOnClick` callback with that position.
 */
package com.dorvanix.unicornradio.playlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.util.ArrayList;

/**
 * Serves as the `BaseAdapter` for the list and as the `OnClickListener` of every row button, so
 * one instance handles clicks for all rows.
 */
public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener{

    Context context;
    LayoutInflater inflater;

    /**
     * Receives every button click, translated to the row position that was stored in the button's
     * tag.
     */
    private PlaylistOnClick mPlaylistOnClick;

    /**
     * Every element must be a `PlaylistModel` in Playlist mode or a `SongModel` in Songs mode,
     * because `setAll` and `setUIWithMode` cast by mode and would throw `ClassCastException` on a
     * mismatch.
     */
    private ArrayList<Object> mPlaylistArray;

    public enum AdapterPLMode{
        Playlist, Songs
    }

    /**
     * Chooses which model type is cast and which buttons are shown; it never changes after
     * construction, so recycled rows always come from the same mode.
     */
    private AdapterPLMode mAdapterPLMode;


    /**
     * The list is kept by reference, so the caller may change its elements or their fields and
     * then call `notifyDataSetChanged`.
     */
    public PlaylistAdapter(ArrayList<Object> mPlaylistArray, Context context,
                           AdapterPLMode adapterPLMode, PlaylistOnClick playlistOnClick) {
        this.mPlaylistArray = mPlaylistArray;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdapterPLMode = adapterPLMode;
        mPlaylistOnClick = playlistOnClick;
    }


    @Override
    public int getCount() {
        return mPlaylistArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlaylistArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an item if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderPlaylist holder;

        // A new row is inflated only when there is nothing to recycle; the holder caches its child
        // views in the row's tag so recycled rows skip `findViewById`.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_playlist, parent, false);

            holder = new ViewHolderPlaylist(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderPlaylist) convertView.getTag();
        }

        // Theme colours are reset first on every bind because a recycled row may still carry the
        // playing-state colours of another item; `setAll` then overrides them for a playing item.
        setTheme(holder);
        setAll(position, holder);

        // The tags and listeners are set again on each bind, because a recycled row's buttons
        // still hold the position of the item they last showed.
        setTag(position, holder);

        CommonCode.setMarque(holder.tvPlTitle);
        CommonCode.setMarque(holder.tvPlDesc);

        return convertView;
    }

    /**
     * Stores the row position as an `Integer` tag on each button; `onClick` reads it back to tell
     * which row was tapped.
     */
    private void setTag(int pos, ViewHolderPlaylist vh){
        vh.imgMainPlayPause.setTag(pos);

        vh.imgDownload.setTag(pos);
        vh.imgPlayPause.setTag(pos);
        vh.imgShuffleBuy.setTag(pos);

        vh.imgDownload.setOnClickListener(this);
        vh.imgShuffleBuy.setOnClickListener(this);
        vh.imgPlayPause.setOnClickListener(this);
        vh.imgMainPlayPause.setOnClickListener(this);
    }




    /**
     * Sets the non-playing text colours and icon tints; the title is black in light mode and white
     * otherwise.
     */
    private void setTheme(ViewHolderPlaylist viewHolder){

        int color;
        if(Desing.isLightMode()){
            color = Color.GRAY;
            viewHolder.tvPlTitle.setTextColor(Color.BLACK);
        }
        else{
            color = Color.GRAY;
            viewHolder.tvPlTitle.setTextColor(Color.WHITE);
        }

        viewHolder.tvPlDesc.setTextColor(color);
        viewHolder.tvAllTime.setTextColor(color);


        //main play PAUSE
        if(mAdapterPLMode == AdapterPLMode.Playlist){
            // Only Playlist rows tint the main button here; in Songs mode that button shows a
            // themed play/pause selector instead.
            viewHolder.imgMainPlayPause.setColorFilter(color);
        }

        viewHolder.imgShuffleBuy.setColorFilter(color);
        viewHolder.imgPlayPause.setColorFilter(color);
        viewHolder.imgDownload.setColorFilter(color);

    }


    /**
     * Reads the title, subtitle, duration and flags from the item for the adapter's mode, writes
     * the three texts, and then hands the flags to `setUIWithMode`.
     */
    private void setAll(int pos, ViewHolderPlaylist vh){

        String playlistName, playlistTotalDuration, artistName;
        boolean isPlaying, isAllowDownload, isAllowOrder;

        Object object = mPlaylistArray.get(pos);

        if(mAdapterPLMode == AdapterPLMode.Playlist){
            PlaylistModel playlistModel = (PlaylistModel) object;
            playlistName = playlistModel.playlistName;
            // The subtitle is the track count followed by the localized "tracks" string; for
            // example, 12 songs gives "12 " plus that string.
            artistName = playlistModel.arrayTracks.size() +" "+CommonCode.getString(R.string.tracks);
            playlistTotalDuration = playlistModel.playlistTotalDuration;
            isPlaying = playlistModel.isPlaying;
            // Playlist rows never show the download or order controls, so both flags are forced
            // off.
            isAllowDownload = false;
            isAllowOrder = false;

        }
        else{
            SongModel songModel = (SongModel) object;

            playlistName = songModel.songName;
            artistName = songModel.artistName;
            playlistTotalDuration = songModel.songDuration;
            isPlaying = songModel.isPlaying;

            isAllowDownload = songModel.isAllowDownload;
            isAllowOrder = songModel.isAllowOrder;

        }


        vh.tvPlTitle.setText(playlistName);
        vh.tvPlDesc.setText(artistName);
        vh.tvAllTime.setText(playlistTotalDuration);

        //show with mode
        setUIWithMode(vh, isPlaying, isAllowDownload, isAllowOrder, object);

    }

    /**
     * Picks the icon for each button and the visibility for the current mode and play state, then
     * applies them. A playing item also gets the orange title colour, overriding `setTheme`.
     */
    private void setUIWithMode(ViewHolderPlaylist vh, boolean isPlay, boolean isAllowDownload, boolean isAllowOrder, Object object){

        int shuffleOrder;
        int imgPlayPauseID;
        int mainPlayPauseID;

        //extra
        int colorShuffle = 0;


        // Playlist rows hide download and use fixed icons for the main button and shuffle. Songs
        // rows hide the small play/pause button and show download and order only when the song
        // allows them.
        if(mAdapterPLMode == AdapterPLMode.Playlist){

            mainPlayPauseID = R.mipmap.ic_pl_main;

            vh.imgDownload.setVisibility(View.GONE);
            shuffleOrder = R.mipmap.ic_pl_suffle;

            PlaylistModel model = (PlaylistModel) object;

            //suffle
            if(PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(model) == true){
                // `colorShuffle` stays 0 unless the manager reports shuffle on for this playlist;
                // 0 means "keep the tint from `setTheme`", so only an active shuffle is
                // highlighted.
                colorShuffle = Desing.isLightMode() ? Color.BLACK : Color.WHITE;
            }


            //play pause
            if(isPlay){
                vh.imgPlayPause.setColorFilter(Desing.isLightMode() ? Color.BLACK : Color.WHITE);
            }
            else{
                if(Desing.isLightMode()){
                    vh.imgPlayPause.setColorFilter(Color.parseColor("#939393"));
                }
            }
        }
        else{

            // In Songs mode the main button does play/pause, so the separate play/pause button is
            // hidden.
            vh.imgPlayPause.setVisibility(View.GONE);

            if(isPlay){
                mainPlayPauseID = Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector;
            }
            else{
                mainPlayPauseID = Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector;
            }

            shuffleOrder = R.mipmap.ic_pl_purchase;

            if(isAllowDownload){
                vh.imgDownload.setVisibility(View.VISIBLE);
            }
            else {
                vh.imgDownload.setVisibility(View.GONE);
            }

            if(isAllowOrder){
                vh.imgShuffleBuy.setVisibility(View.VISIBLE);
            }
            else {
                vh.imgShuffleBuy.setVisibility(View.GONE);
            }
        }


        //play pause
        if(isPlay){
            // This runs for both modes; the small play/pause icon is set even when that button is
            // hidden in Songs mode.
            imgPlayPauseID = R.mipmap.ic_pl_pause;

            //text color
            vh.tvPlTitle.setTextColor(CommonCode.getColor(R.color.souncloud_orange, context));
        }
        else{
            imgPlayPauseID = R.mipmap.ic_pl_play;
        }


        vh.imgShuffleBuy.setImageResource(shuffleOrder);

        vh.imgPlayPause.setImageResource(imgPlayPauseID);
        vh.imgMainPlayPause.setImageResource(mainPlayPauseID);


        // Only a non-zero colour is applied, because 0 marks "shuffle not active"; black and white
        // are both non-zero `int` colours.
        if(colorShuffle != 0){
            vh.imgShuffleBuy.setColorFilter(colorShuffle);
        }

    }



    @Override
    public void onClick(View v) {
        // The tag was set to the row position in `setTag`; the cast unboxes the stored `Integer`.
        int pos = (int) v.getTag();

        // The view id identifies which of the four buttons was tapped, and each maps to its own
        // callback.
        switch (v.getId()){
            case R.id.imgMainPlayPause:mPlaylistOnClick.onMainPlayPauseClick(pos);
                break;
            case R.id.imgPlayPause:mPlaylistOnClick.onPlayPauseClick(pos);
                break;
            case R.id.imgShuffleBuy:mPlaylistOnClick.onShuffleCumBuyClick(pos);
                break;
            case R.id.imgDownload:mPlaylistOnClick.onDownloadClick(pos);
                break;

        }

    }


    /**
     * Caches the row's child views once per inflated row; it is stored as the row view's tag.
     */
    private static class ViewHolderPlaylist{

        TextView tvPlTitle, tvPlDesc, tvAllTime;
        ImageView imgShuffleBuy, imgPlayPause, imgDownload, imgMainPlayPause;



        /**
         * Runs only when a row is first inflated, so the "-" placeholders and transparent
         * backgrounds appear only until the first bind overwrites the texts.
         */
        ViewHolderPlaylist(View view){
            tvAllTime = (TextView) view.findViewById(R.id.tvAllTime);
            tvPlDesc = (TextView) view.findViewById(R.id.tvPlDesc);
            tvPlTitle = (TextView) view.findViewById(R.id.tvPlTitle);

            imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
            imgShuffleBuy = (ImageView) view.findViewById(R.id.imgShuffleBuy);
            imgPlayPause = (ImageView) view.findViewById(R.id.imgPlayPause);

            imgMainPlayPause = (ImageView) view.findViewById(R.id.imgMainPlayPause);


            //clear backgrounds
            view.setBackgroundColor(Color.TRANSPARENT);
            tvAllTime.setBackgroundColor(Color.TRANSPARENT);

            //setText
            tvAllTime.setText("-");
            tvPlDesc.setText("-");
            tvPlTitle.setText("-");

        }
    }
}
