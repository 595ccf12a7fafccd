/*
 * Shows the tracks of the playlist held in PlaylistPlayerManager's currentPlaylistModel as a list
 * under a header with the cover, title, song count, duration and play/pause, shuffle and order
 * buttons. The fragment registers itself with the manager, so the player callbacks (preparing,
 * started, refresh, reset, error) drive a buffering dialog and the play/pause and shuffle icons.
 * Row taps from PlaylistAdapter either go through a storage-permission check and a yes/no dialog
 * to a DownloadManager request, or open a web fragment on an order URL. The state shared by these
 * paths is mPlaylistModel: its isPlaying flag is flipped here next to the manager calls, then read
 * back whenever the icons are redrawn.
 */
package com.dorvanix.unicornradio.playlist.tracks;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.helper.JsonParser;
import com.dorvanix.unicornradio.playlist.PlaylistAdapter;
import com.dorvanix.unicornradio.playlist.PlaylistModel;
import com.dorvanix.unicornradio.playlist.PlaylistOnClick;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.dorvanix.unicornradio.playlist.SongModel;
import com.dorvanix.unicornradio.playlist.downloads.AsyncHandling;
import com.dorvanix.unicornradio.test.Dev;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PlaylistDetailFragment extends Fragment implements PlaylistOnClick, View.OnClickListener, AsyncHandling.OnDownloadListener, PlaylistPlayerManager.TrackPlayerInterface {

    private ListView lvPlaylistDetail;
    /**
     * Stays null when the playlist has no tracks, because updateUI then builds no adapter;
     * updatePlaylistIcons checks for that.
     */
    PlaylistAdapter mPlaylistAdapter;
    /**
     * Assigned in initViews from the manager's currentPlaylistModel and used by every handler
     * below, so initViews must run before any of them.
     */
    PlaylistModel mPlaylistModel;
    ImageView imgPlayPause, imgShuffle, imgDownload;
    /**
     * Row index saved by onDownloadClick so that goToDownload can still find the song after the
     * asynchronous permission round trip.
     */
    int selectedIndex = 0;
    private DownloadManager downloadManager;
    private long downloadReference;
    /*HUD*/
    private SweetAlertDialog progressHud;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        // Registers this fragment as the manager's TrackPlayerInterface, so player events reach
        // onPreparing, onStartPlaying, onRefreshUI, resetAll and onPlayerError below.
        PlaylistPlayerManager.getInstance().synClass(this);
        initViews(rootView);
        // Without this flag, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        CommonCode.getInstance().handleOptionMenu(menu);
    }

    private void initViews(View rootView) {
        this.lvPlaylistDetail = (ListView) rootView.findViewById(R.id.lvPlaylistDetail);
        // mPlaylistModel has to be set before updateUI and initHeader, because both read it
        // straight away.
        mPlaylistModel = PlaylistPlayerManager.getInstance().currentPlaylistModel;
        updateUI();
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // Developer mode replaces any background set just above, and it also applies on tablets.
        if (Dev.isDeveloperMode) {
            if (Desing.isLightMode()) {
                rootView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            } else {
                rootView.setBackgroundColor(Color.parseColor("#111111"));
            }
        }
        if (Desing.isLightMode()) {
            this.lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.light_devider, getActivity()));
        } else {
            this.lvPlaylistDetail.setDivider(CommonCode.getDrawable(R.mipmap.dark_devider, getActivity()));
        }
        // Inflating with the list as parent but without attaching gives the header list-suited
        // layout params; passing false to addHeaderView keeps the header row from being selectable
        // as an item.
        View header = getActivity().getLayoutInflater().inflate(R.layout.playlist_detail_header, lvPlaylistDetail, false);
        this.lvPlaylistDetail.addHeaderView(header, null, false);
        initHeader(header);
    }

    private void initHeader(View header) {
        ImageView imgPlDetailHeader = (ImageView) header.findViewById(R.id.imgPlDetailHeader);
        TextView tvPlHeaderTitle = (TextView) header.findViewById(R.id.tvPlHeaderTitle);
        TextView tvPlHeaderDesc = (TextView) header.findViewById(R.id.tvPlHeaderDesc);
        tvPlHeaderTitle.setText("");
        TextView tvPListTitle = (TextView) header.findViewById(R.id.tvBrowse);
        imgPlayPause = (ImageView) header.findViewById(R.id.imgPlayPause);
        imgShuffle = (ImageView) header.findViewById(R.id.imgShuffle);
        imgDownload = (ImageView) header.findViewById(R.id.imgDownload);
        // In developer mode, tapping the title calls the manager's dummySeek.
        if (Dev.isDeveloperMode) {
            tvPlHeaderTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaylistPlayerManager.getInstance().dummySeek();
                }
            });
        }
        // Only the strong colour depends on the theme; the faded colour is gray in both modes.
        int colorHard;
        int colorFade;
        if (Desing.isLightMode()) {
            colorHard = Color.BLACK;
            colorFade = Color.GRAY;
        } else {
            colorHard = Color.WHITE;
            colorFade = Color.GRAY;
        }
        tvPlHeaderTitle.setText(mPlaylistModel.playlistName);
        // For example, 12 tracks and a playlistTotalDuration of 45 give "12", the songs string, a
        // comma, then "45" and the mins string.
        tvPlHeaderDesc.setText(mPlaylistModel.arrayTracks.size() + " " + CommonCode.getString(R.string.songs) + ", " + mPlaylistModel.playlistTotalDuration + " " + CommonCode.getString(R.string.mins));
        String urlToLoad = "";
        // With no playlist image, the header falls back to the app icon from the stored setup
        // JSON; if that JSON or its icon is missing, urlToLoad stays empty and the header keeps the
        // layout's image.
        if (mPlaylistModel.playlistImage.isEmpty()) {
            JSONObject jsonObject = AppSetup.getJsonObject(AppSetup.getPreference());
            if (jsonObject != null) {
                urlToLoad = JsonParser.getStringWithNotNull(jsonObject, "app_icon");
            }
        } else {
            urlToLoad = mPlaylistModel.playlistImage;
        }
        // Picasso rejects an empty path, so the load is skipped when neither the playlist image
        // nor the app icon gave a URL.
        if (!urlToLoad.isEmpty()) {
            Picasso.with(getActivity())
                    .load(urlToLoad) // thumbnail url goes here
                    .into(imgPlDetailHeader);
        }
        // The order button appears only when the playlist has an order URL; onClick opens that URL
        // in a web fragment.
        if (!mPlaylistModel.playlistOrderURL.isEmpty()) {
            imgDownload.setVisibility(View.VISIBLE);
        } else {
            imgDownload.setVisibility(View.GONE);
        }
        tvPListTitle.setTextColor(colorHard);
        tvPlHeaderTitle.setTextColor(colorHard);
        tvPlHeaderDesc.setTextColor(colorFade);
        imgShuffle.setColorFilter(colorFade);
        imgDownload.setColorFilter(colorFade);
        imgPlayPause.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        // Sets the play/pause image and shuffle tint to match the current state as soon as the
        // header is built.
        updatePlaylistIcons();
    }

    private void updateUI() {
        // With no tracks, no adapter is set, the list shows only the header, and a dialog reports
        // that there are no songs.
        if (mPlaylistModel.arrayTracks.size() > 0) {
            mPlaylistAdapter = new PlaylistAdapter(convertArrayToObjects(mPlaylistModel.arrayTracks), getContext(), PlaylistAdapter.AdapterPLMode.Songs, this);
            this.lvPlaylistDetail.setAdapter(mPlaylistAdapter);
        } else {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.songs))
                    .setContentText(getString(R.string.no_songs))
                    .show();
        }
    }

    /**
     * Copies the songs into a new list because PlaylistAdapter takes ArrayList<Object>, and Java
     * generics do not accept an ArrayList<SongModel> in its place.
     */
    private ArrayList<Object> convertArrayToObjects(ArrayList<SongModel> songModels) {
        ArrayList<Object> objects = new ArrayList<Object>();
        for (SongModel songModel : songModels) {
            objects.add(songModel);
        }
        return objects;
    }

    //    PlaylistOnClick
    @Override
    public void onDownloadClick(int position) {
        selectedIndex = position;
        checkPermissionWriteExternal();
    }

    private void checkPermissionWriteExternal() {
        // LOLLIPOP_MR1 is API 22, so the runtime check runs from API 23 on; below that, a
        // permission declared in the manifest is granted at install and the dialog opens at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean hasPermission = (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                // Request code 112 is the one onRequestPermissionsResult matches before it opens
                // the download dialog.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 112);
            } else {
                goToDownload();
            }
        } else {
            goToDownload();
        }
    }

    /**
     * Nothing is downloaded until the user taps yes; the no button just closes the dialog.
     */
    private void goToDownload() {
        final SongModel model = mPlaylistModel.arrayTracks.get(selectedIndex);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        downloadNow(model.songURL, model.songName);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The song name and the string resource are joined with no separator, so any spacing has
        // to come from the resource.
        String msg = model.songName + CommonCode.getString(R.string.song_not_downloaded);
        builder.setMessage(msg).setPositiveButton(CommonCode.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(CommonCode.getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onRequestPermissionsResult(final int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        final int len = permissions.length;
        // Each returned permission is checked: on a denial, the request is repeated right away
        // only while the system still allows a rationale (the user has not chosen not to be asked
        // again); on a grant for request 112, the confirmation dialog opens.
        for (int i = 0; i < len; i++) {
            String permission = permissions[i];
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (showRationale && WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 112);
                    }
                } else if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    switch (permsRequestCode) {
                        case 112:
                            goToDownload();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void downloadNow(String file, String name) {
        // The download goes to the system DownloadManager rather than AsyncHandling, so the system
        // tracks and shows its progress.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(file);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setAllowedOverRoaming(true);
        request.setTitle(name);
        // The file is saved as "<song name>.mp3" in the folder L2MR of the public Music folder
        // (Android 10 and later take only the standard public folders), so a name containing path
        // characters changes where it lands.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "L2MR/" + name + ".mp3");
        downloadReference = downloadManager.enqueue(request);
    }

    @Override
    public void onMainPlayPauseClick(int position) {
        // If this playlist is the one playing, the tapped song is toggled; otherwise playback of
        // this playlist starts from that song. The icons are redrawn either way.
        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel)) {
            PlaylistPlayerManager.getInstance().playPausePlaylistSong(mPlaylistModel, position);
        } else
            PlaylistPlayerManager.getInstance().playThisSongWithPlaylist(mPlaylistModel, position);
        updatePlaylistIcons();
    }

    @Override
    public void onPlayPauseClick(int positionNew) {
    }

    @Override
    public void onShuffleCumBuyClick(int positionNew) {
        // Opens the track's orderURL in a web fragment, titled with the song name.
        SongModel model = mPlaylistModel.arrayTracks.get(positionNew);
        FragmentManager fragmentManager = getFragmentManager();
        CommonCode.getInstance().openWebFragmentWith(fragmentManager, model.songName, model.orderURL);
    }

    @Override
    public void onClick(View v) {
        // The play/pause button toggles playback, the shuffle button starts shuffled playback, and
        // the download icon opens the playlist's order page rather than downloading.
        switch (v.getId()) {
            case R.id.imgPlayPause:
                playPausePlaylist(false);
                break;
            case R.id.imgDownload:
                FragmentManager fragmentManager = getFragmentManager();
                CommonCode.getInstance().openWebFragmentWith(fragmentManager, mPlaylistModel.playlistName, mPlaylistModel.playlistOrderURL);
                break;
            case R.id.imgShuffle:
                playPausePlaylist(true);
                break;
        }
    }

    private void playPausePlaylist(boolean isShuffle) {
        // With isShuffle true this test always fails, so the shuffle button restarts the playlist
        // shuffled even while it is playing.
        if (PlaylistPlayerManager.getInstance().isItPlaylistPlaying(mPlaylistModel) && !isShuffle) {
            // The flag is flipped before the manager call so that updatePlaylistIcons shows the
            // new state.
            mPlaylistModel.isPlaying = !mPlaylistModel.isPlaying;
            PlaylistPlayerManager.getInstance().playPausePlaylist(mPlaylistModel, false);
            updatePlaylistIcons();
        } else {
            startPlayingThisPlaylist(isShuffle);
        }
    }

    private void startPlayingThisPlaylist(boolean isShuffle) {
        // The previous playlist is switched off first; isPlaying is set before playPlaylistWith so
        // that the redraw shows the pause image.
        PlaylistPlayerManager.getInstance().offLastPlaylist();
        mPlaylistModel.isPlaying = true;
        PlaylistPlayerManager.getInstance().playPlaylistWith(mPlaylistModel, isShuffle);
        updatePlaylistIcons();
    }

    /**
     * Chooses the pause image when isPlaying is set and the play image otherwise, using the "_w"
     * images in dark mode. Shuffle gets the strong colour only when the manager reports shuffle on
     * for this playlist, and gray otherwise. notifyDataSetChanged makes the rows redraw their own
     * state.
     */
    private void updatePlaylistIcons() {
        int colorFade;
        int shuffleColor;
        if (Desing.isLightMode()) {
            colorFade = Color.GRAY;
            shuffleColor = Color.BLACK;
        } else {
            colorFade = Color.GRAY;
            shuffleColor = Color.WHITE;
        }
        int imgMainId;
        if (mPlaylistModel.isPlaying) {
            if (Desing.isLightMode()) {
                imgMainId = R.mipmap.ic_pause_r_2;
            } else {
                imgMainId = R.mipmap.ic_pause_r_2_w;
            }
        } else {
            if (Desing.isLightMode()) {
                imgMainId = R.mipmap.ic_play_r_2;
            } else {
                imgMainId = R.mipmap.ic_play_r_2_w;
            }
        }
        imgPlayPause.setImageResource(imgMainId);
        if (!PlaylistPlayerManager.getInstance().isShuffleOnInCurrent(mPlaylistModel)) {
            shuffleColor = colorFade;
        }
        imgShuffle.setColorFilter(shuffleColor);
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartDownload(SongModel songModel) {

    }

    @Override
    public void onProgressUpdateDownload(int progress, SongModel songModel) {

    }

    @Override
    public void onFinishDownload(SongModel songModel, String pathToUrl) {

    }

    //    TrackPlayerInterface
    @Override
    public void onPreparing() {
        // Any earlier dialog is closed first so that repeated prepare events do not stack dialogs.
        // A new one is shown only while the activity exists and has window focus; otherwise
        // playback prepares with no dialog.
        hideHUD();
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            progressHud = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            progressHud.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressHud.setTitleText(getString(R.string.buffring));
            // The user cannot dismiss the dialog; it closes only through hideHUD, from
            // onStartPlaying, onPlayerError or the next onPreparing.
            progressHud.setCancelable(false);
            progressHud.show();
        }
    }

    @Override
    public void onStartPlaying() {
        hideHUD();
    }

    @Override
    public void onRefreshUI() {
        updatePlaylistIcons();
    }

    @Override
    public void resetAll() {
        updatePlaylistIcons();
    }

    @Override
    public void onPlayerError(String error) {
        hideHUD();
        // getActivity() is null once the fragment is detached; the alert is then left out.
        if (getActivity() != null) {
            new SweetAlertDialog(getActivity())
                    .setTitleText(getString(R.string.playlist))
                    .setContentText(error)
                    .show();
        }
        // Redraws the icons after the error, whether or not an alert was shown.
        onRefreshUI();
    }

    /**
     * Clearing the field after dismissing makes later calls skip the null check's body instead of
     * dismissing the same dialog twice.
     */
    private void hideHUD() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }
}
