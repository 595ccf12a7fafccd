/*
 * Plays radio stations from a JSON station list. The screen offers a horizontal station picker, a
 * banner per station, play and pause buttons, a volume bar, a like button and details of the
 * current song. Playback runs in RadioService, which this code drives with intents (SERVICE_PLAY,
 * SERVICE_STOP, SERVICE_STOP_AND_PLAY, SERVICE_IS_PLAY). The service reports back through a
 * broadcast whose "buffering" extra showPD turns into button states, a progress dialog or song
 * metadata. currentStationPlayong is the index into stationsJsonArray that the picker, banner,
 * playAction and video launch all share. On phones, stationChangePending defers a station change
 * until the view is next rebuilt; video stations open VideoActivity instead of the service.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.ui.NetworkImageView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastContext;
import com.dorvanix.unicornradio.FullScreenImageActivity;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.VideoActivity;
import com.dorvanix.unicornradio.adapters.RadioRecycleAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.DatabaseHelper;
import com.dorvanix.unicornradio.assets.FadingImageView;
import com.dorvanix.unicornradio.dataclass.AppSetup;
import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayerFragment extends Fragment implements View.OnClickListener {

    AudioManager audioManager;

    NetworkImageView artistImageView;
    FadingImageView bannerImageView;

    ImageButton playImageButton, pauseImageButton;

    /**
     * The buffering dialog, or null when none is open. BufferDialogue creates a dialog only while
     * this is null, so repeated buffering broadcasts never stack dialogs.
     */
    SweetAlertDialog progressBar;

    /**
     * True from the moment onResume registers broadcastBufferReceiver until onPause unregisters
     * it. It keeps the pair balanced, because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private boolean mBufferBroadcastIsRegistered;

    TextView artistTextView;
    TextView songTextView;
    TextView nowPlayingTextView;
    TextView moreChannelsTextView;
    ImageView nowPlayingImageView;

    /**
     * Filled once in onCreate from Channel's stored preference. Each element is a station object
     * read for keys such as "thumb_360", "bg_image", "stream_type", "server_link", "channel_name"
     * and "main".
     */
    JSONArray stationsJsonArray ;

    SeekBar volumeSeekBar;

    ImageView muteVolumeImageView;

    ImageView upDividerImageView;

    ImageView downDividerImageView;

    ImageView moreChannelsImageView;

    ImageView maxVolumeImageView;
    ImageButton videoPlayButton ;

    /**
     * Callback from the host, set through setRadioInterface. changeLogoImage uses it only when
     * Desing.isTabletDevice() is true, and it may be null.
     */
    RadioInterface radioInterface;

    ImageView likeImageView;

    RecyclerView radioRecyclerView;

    AdView adView;

    FrameLayout adFrameLayout ;


    /**
     * Set when a station was chosen on a phone without being started yet. It is consumed by
     * onCreateView and by the picker's click handler.
     */
    private boolean stationChangePending = false;

    /**
     * Index into stationsJsonArray of the selected station. It stays at -1 until setMainStation
     * picks one, and because the instance is retained the choice survives view rebuilds.
     */
    int currentStationPlayong = -1;
    int currentRadioId =-1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is only used when Desing.isTabletDevice() is false, matching the check
        // in onCreateOptionsMenu.
        setHasOptionsMenu(!Desing.isTabletDevice());
        stationsJsonArray = Channel.getJsonObject(Channel.getPreference());
        // The instance is retained, so fields such as currentStationPlayong and
        // stationChangePending survive configuration changes while the view is rebuilt.
        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.multi_channel_radio_player, null);
        // Must run first: it binds the views and selects the station through setMainStation, and
        // both playAlarmRadio and playAction rely on that.
        initViews(rootView);
        // Runs before the stationChangePending check, so an alarm start is scheduled even when a
        // station change is also pending.
        playAlarmRadio();

        // stationChangePending is set by changeRadioSation or the phone branch of goToRadio. When
        // the view is rebuilt afterwards, the current stream is stopped and the newly chosen
        // station is started. The flag is then cleared so later rebuilds do not restart playback.
        if (stationChangePending) {
            // Stops the current stream first so the service is not still playing the previous
            // station when playAction starts the new one.
            Intent playIntent = new Intent(getActivity(), RadioService.class);
            playIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_STOP");
            getActivity().startService(playIntent);

            try {
                    playAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stationChangePending = false;
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!Desing.isTabletDevice()) {
            initRightButton(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three right-bar ids are reported as handled (true) without any action here. Any
        // other item returns false, so normal menu processing continues elsewhere.
        boolean returnValue = true;

        int id = item.getItemId();

        switch (id) {
            case R.id.action_right_bar:
            case R.id.action_twitter:
            case R.id.action_facebook:
                break;
            default:
                returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Registered on every resume and removed on every pause, so broadcasts only reach showPD
        // while the fragment is in the foreground.
        if (!mBufferBroadcastIsRegistered) {
            getActivity().
                    registerReceiver(broadcastBufferReceiver, new IntentFilter(
                            "com.dorvanix.dorvanix.RadioService.broadcastbuffer"));
            mBufferBroadcastIsRegistered = true;
        }

        // Sent after the receiver is registered, so any buffer broadcast the service sends in
        // response reaches showPD.
        Intent intent = new Intent(getActivity(), RadioService.class);
        intent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_IS_PLAY");
        getActivity().startService(intent);

        // Restores the like icon from preferences. It may also hide the button when no song or
        // artist data is present yet.
        restoreLikeSongState();

        nowPlayingTextView.setText(getString(R.string.now_playing));
        moreChannelsTextView.setText(getString(R.string.more_channels));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }

        // Persists the like flag under key "like" in a preferences file named after this class;
        // restoreLikeSongState reads it back.
        saveLikeSongState();
    }

    /**
     * Sends a screen view to up to two trackers. The first comes from AppSetup's
     * "google_analytics" id and is skipped when that id is empty or the key is missing. The
     * second, from R.string.analytic_tracker, is always sent.
     */
    public void initGoogleAnalityc() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        Tracker tracker;
        //Get Google analytic id
        try {
            String analytic = AppSetup.getJsonObject(AppSetup.getPreference()).getString("google_analytics");
            if (!analytic.isEmpty()) {
                tracker = analytics.newTracker(analytic);
                tracker.setScreenName("RadioPlayerScreen");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //General tracker
        Tracker ourTracker = analytics.newTracker(getString(R.string.analytic_tracker));
        ourTracker.setScreenName("RadioPlayerScreen");
        ourTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Binds every view and click listener, then applies station, theme, picker, volume and
     * analytics setup. The banner, video button and ad layout are bound only on phones and stay
     * null on tablets, so later code checks Desing.isTabletDevice() or null before using them.
     */
    public void initViews(View rootView) {

        if (!Desing.isTabletDevice()) {
            bannerImageView = (FadingImageView) rootView.findViewById(R.id.bannerImageView);
            videoPlayButton  = (ImageButton) rootView.findViewById(R.id.videoPlayImageButton);
            adFrameLayout = (FrameLayout) rootView.findViewById(R.id.adViewLayout);
        }

        artistImageView = (NetworkImageView) rootView.findViewById(R.id.artistImageView);
        upDividerImageView = (ImageView) rootView.findViewById(R.id.upperDividerImageView);
        downDividerImageView = (ImageView) rootView.findViewById(R.id.downDividerImageView);
        muteVolumeImageView = (ImageView) rootView.findViewById(R.id.muteVolumeImageView);
        maxVolumeImageView = (ImageView) rootView.findViewById(R.id.maxVolumeImageView);
        likeImageView = (ImageView) rootView.findViewById(R.id.likeImageView);
        nowPlayingTextView = (TextView) rootView.findViewById(R.id.nowPlayingTextView);
        moreChannelsTextView = (TextView) rootView.findViewById(R.id.moreChannelTextView);
        artistTextView = (TextView) rootView.findViewById(R.id.songArtistTextView);
        songTextView = (TextView) rootView.findViewById(R.id.songTitleTextView);
        playImageButton = (ImageButton) rootView.findViewById(R.id.playImageButton);
        pauseImageButton = (ImageButton) rootView.findViewById(R.id.pauseImageButton);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volumeSeekBar);
        radioRecyclerView = (RecyclerView) rootView.findViewById(R.id.stationsRecycleView);
        moreChannelsImageView = (ImageView) rootView.findViewById(R.id.emailImageView);
        nowPlayingImageView = (ImageView) rootView.findViewById(R.id.imageView9);

        playImageButton.setOnClickListener(this);
        pauseImageButton.setOnClickListener(this);
        likeImageView.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        artistImageView.setOnClickListener(this);

        // The "position" argument (default 0) is only used in mosaic mode, and only when no
        // station has been selected yet. setMainStation must run before
        // setMultiStationsHorizentalScrollView, because the adapter is built with
        // currentStationPlayong.
        setMainStation(getArguments().getInt("position", 0));

        String backgroundColor = Desing.getDesingColor("background_color");
        if(!Desing.isTabletDevice()){
            videoPlayButton.setOnClickListener(this);
        }
        // Color.parseColor throws IllegalArgumentException when the configured "background_color"
        // is not a valid color string.
        rootView.findViewById(R.id.radioLayout).setBackgroundColor(Color.parseColor(backgroundColor));

        setTextViews();
        setMultiStationsHorizentalScrollView();
        initVolumeContorl();
        initGoogleAnalityc();
        // The status text is optional, and the layout may not contain tvCustomText, hence the null
        // check.
        if(AppSetup.haveStatusText()){
            TextView tvCustomText = (TextView)rootView.findViewById(R.id.tvCustomText);
            if(tvCustomText != null){
                tvCustomText.setText(AppSetup.getStatusText());
                tvCustomText.setTextColor(AppSetup.getStatusColor());
            }

        }



    }

    /**
     * Applies black or white text and the light or dark icon set, depending on
     * Desing.isLightMode(). Dividers and the "more channels" label are recolored only when
     * isMultiChannle() is true, since setMultiStationsHorizentalScrollView hides them otherwise.
     */
    public void setTextViews() {

        if (Desing.isLightMode()) {
            nowPlayingTextView.setTextColor(Color.BLACK);

            if (isMultiChannle()) {
                moreChannelsTextView.setTextColor(Color.BLACK);
                upDividerImageView.setImageResource(R.mipmap.light_devider);
                downDividerImageView.setImageResource(R.mipmap.light_devider);
            }

            artistTextView.setTextColor(Color.BLACK);
            songTextView.setTextColor(Color.BLACK);
            playImageButton.setImageResource(R.drawable.light_play_selector);
            pauseImageButton.setImageResource(R.drawable.light_pause_selector);
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_scrubber_progress_horizontal));
            volumeSeekBar.setThumb((getResources().getDrawable(R.drawable.light_scrubber_control_selector)));
        } else {
            nowPlayingTextView.setTextColor(Color.WHITE);

            if (isMultiChannle()) {
                moreChannelsTextView.setTextColor(Color.WHITE);
                upDividerImageView.setImageResource(R.mipmap.dark_devider);
                downDividerImageView.setImageResource(R.mipmap.dark_devider);
            }

            artistTextView.setTextColor(Color.WHITE);
            songTextView.setTextColor(Color.WHITE);
            playImageButton.setImageResource(R.drawable.dark_play_selector);
            pauseImageButton.setImageResource(R.drawable.dark_pause_selector);
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_scrubber_progress_horizontal));
            volumeSeekBar.setThumb((getResources().getDrawable(R.drawable.dark_scrubber_control_selector)));
        }
    }

    public void initText(){
        nowPlayingTextView.setText(R.string.now_playing);
        moreChannelsTextView.setText(R.string.more_channels);
    }

    /**
     * Reads the like state from the tag ("like" or "unlike") that initLikeButton,
     * restoreLikeSongState and likeSong set on likeImageView.
     */
    public void saveLikeSongState() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(RadioPlayerFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (likeImageView.getTag().equals("like")) {
            editor.putBoolean("like", true);
        } else {
            editor.putBoolean("like", false);
        }

        editor.commit();
    }

    /**
     * Sets the like icon and tag from the saved flag. The default is false, which gives the themed
     * "unlike" icon.
     */
    public void restoreLikeSongState() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(RadioPlayerFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        boolean like = sharedPreferences.getBoolean("like", false);
        if (like) {
            likeImageView.setImageResource(R.mipmap.favorite);
            likeImageView.setTag("like");
        } else {
            likeImageView.setImageResource(Desing.isLightMode() ? R.mipmap.light_favorite : R.mipmap.dark_favorite);
            likeImageView.setTag("unlike");
        }

        // Hides the like button when both texts are blank, or when the artist image has no tag
        // yet. Only initSong and initCurrentArtist set that tag once artist data arrives, and
        // likeSong needs it.
        if ((artistTextView.getText().toString().trim().isEmpty() && songTextView.getText().toString().trim().isEmpty()) || artistImageView.getTag() == null) {
            likeImageView.setVisibility(View.GONE);
        }
    }

    public void initVolumeContorl() {

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the STREAM_MUSIC index range, so progress maps one to one onto the
        // volume index; for example, with a max of 15, progress 7 is index 7.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Route the volume to the cast device while a cast session is connected, as the
                // share of the bar's range (0.0 to 1.0) that the cast volume takes
                if (CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession() != null
                        && CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession().isConnected()) {

                    // Example: with max 15 and progress 5 the cast device gets 5/15 ≈ 0.33. The
                    // cast to double avoids integer division, which would give 0.
                    CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession().getRemoteMediaClient().setStreamVolume((double) progress / seekBar.getMax());
                } else {
                    // Flags of 0 change the volume without showing the system volume panel. This
                    // also runs for setProgress calls from onClick and onKeyUp, where fromUser is
                    // false.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Evaluates as (single station || slider off) ? false : true, so it is true only with two or
     * more stations and the slider enabled.
     */
    public boolean isMultiChannle() {

        return stationsJsonArray.length() == 1 || ! AppSetup.isSlider()? false : true;
    }

    /**
     * Picks the station's image: "thumb_360", falling back to "bg_image", then to Desing's
     * "logobanner". On a phone spaces are encoded, so "a b.png" becomes "a%20b.png".
     * Channel.setCurrentStation runs even when a JSONException skipped the image update.
     */
    public void changeLogoImage(int station_id) {


        try {
            String logoUrl;
            // station_id is an index into stationsJsonArray. An out-of-range index or a missing
            // key throws JSONException, which is caught, so the banner is left unchanged.
            if (stationsJsonArray.getJSONObject(station_id).getString("thumb_360").isEmpty()) {
                logoUrl = stationsJsonArray.getJSONObject(station_id).getString("bg_image");
            } else {
                logoUrl = stationsJsonArray.getJSONObject(station_id).getString("thumb_360");
            }

            if(logoUrl.isEmpty()) {
                logoUrl = Desing.getJsonObject(Desing.getPreference()).getString("logobanner");
            }

            if(Desing.isTabletDevice()){
                if(radioInterface != null)
                    radioInterface.changeRadioImage(stationsJsonArray.getJSONObject(station_id));
            }else {
                // The banner shows the video button only for stations whose "stream_type" is
                // "video"; GONE removes the button from the layout for every other station.
                bannerImageView.setImageUrl(logoUrl.replace(" ", "%20"), AppController.getInstance().getImageLoader());

                if(stationsJsonArray.getJSONObject(station_id).getString("stream_type").equals("video")){
                    videoPlayButton.setEnabled(true);
                    videoPlayButton.setVisibility(View.VISIBLE);
                }else{
                    videoPlayButton.setEnabled(false);
                    videoPlayButton.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Channel.setCurrentStation(station_id);
    }

    /**
     * Selects the start station only while currentStationPlayong is -1; afterwards the existing
     * choice is kept. Mosaic mode takes the argument. Otherwise the first station whose "main" is
     * not -1 wins, converted from 1-based: "main" 3 gives index 2. If no station matches, index 0
     * is used.
     */
    public void setMainStation(Integer stationId) {
        if(AppSetup.isMosaic()){
            if(currentStationPlayong == -1)
                currentStationPlayong = stationId;
        }else{
            if(currentStationPlayong == -1){
                currentStationPlayong = 0;
                try {
                    for (int i=0; i< stationsJsonArray.length();i++){
                        if(stationsJsonArray.getJSONObject(i).getInt("main") != -1){
                            currentStationPlayong = stationsJsonArray.getJSONObject(i).getInt("main") - 1;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A station without an int "main" ends the search, and whatever index is
                    // already set stays, which is 0 if no match came first.
                    e.printStackTrace();
                }
            }
        }

        changeLogoImage(currentStationPlayong);
        Channel.setCurrentStation(currentStationPlayong);

    }

    /**
     * Runs one alarm start per flag. The flag is cleared before scheduling so later view rebuilds
     * do not start playback again. After 1000 ms on the Timer thread, the work moves to the UI
     * thread because playAction touches views and starts services. isAdded() skips it if the
     * fragment was detached in the meantime.
     */
    public void playAlarmRadio() {
        if (AppSetup.isAlarmOn()) {
            AppSetup.setIsAlarmOn(false);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playAction();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    /**
     * Only records the choice. Playback of the new station starts in onCreateView the next time
     * the view is created.
     */
    public void changeRadioSation(int stationId) {
        currentStationPlayong = stationId;
        stationChangePending = true;
    }

    /**
     * On tablets, it centres the picker on the station after 500 ms, updates the banner through
     * the interface, stops the stream and plays the new station. On phones, it only records the
     * station and sets stationChangePending, for onCreateView or the picker click to act on.
     */
    public void goToRadio(final int stationId) {

        if(Desing.isTabletDevice()){
            currentStationPlayong = stationId;
            radioRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //current main station
                    Paint paint = new Paint();
                    final float densityMultiplier = getResources().getDisplayMetrics().density;
                    paint.setTextSize(22 * densityMultiplier);
                    String title = "";
                    try {
                        title = ((RadioRecycleAdapter)radioRecyclerView.getAdapter()).getStation(currentStationPlayong).getString("channel_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Estimates the item width from the title measured at 22 dp plus 20 dp of
                    // padding, then offsets it to the centre. Example: at density 2, a 200 px
                    // title gives 200 + 40 = 240, and in a 1080 px list the offset is 540 − 120 =
                    // 420.
                    int width = (int) paint.measureText(title, 0, title.length()) + (int) (20 * densityMultiplier);
                    ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentStationPlayong, radioRecyclerView.getWidth() / 2 - width / 2);
                    changeLogoImage(currentStationPlayong);

                    Intent playIntent = new Intent(getActivity(), RadioService.class);
                    playIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_STOP");
                    getActivity().startService(playIntent);

                    try {
                        playAction();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, 500);
        }else{
            currentStationPlayong = stationId;
            stationChangePending = true;
        }

    }

    /**
     * Builds the horizontal station picker around the current index, centres it on the selected
     * station after a delay, and turns item clicks into station switches.
     */
    public void setMultiStationsHorizentalScrollView() {

        RadioRecycleAdapter radioRecycleAdapter = new RadioRecycleAdapter(currentStationPlayong);
        radioRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        radioRecyclerView.setLayoutManager(linearLayoutManager);
        radioRecyclerView.setAdapter(radioRecycleAdapter);

        //Hide radio scroll view if we have one station or slider isn't active
        if (stationsJsonArray.length() == 1 || ! AppSetup.isSlider()) {
            downDividerImageView.setVisibility(View.INVISIBLE);
            upDividerImageView.setVisibility(View.INVISIBLE);
            moreChannelsImageView.setVisibility(View.INVISIBLE);
            moreChannelsTextView.setVisibility(View.INVISIBLE);
            radioRecyclerView.setVisibility(View.INVISIBLE);
        }

        radioRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the fragment is detached, when getActivity()
                // would be null, so it does nothing in that case.
                if (isAdded()) {
                    //current main station
                    Paint paint = new Paint();
                    final float densityMultiplier = getActivity().getResources().getDisplayMetrics().density;
                    paint.setTextSize(22 * densityMultiplier);
                    String title = "";
                    try {
                        title = ((RadioRecycleAdapter)radioRecyclerView.getAdapter()).getStation(currentStationPlayong).getString("channel_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int width = (int) paint.measureText(title, 0, title.length()) + (int) (20 * densityMultiplier);
                    ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentStationPlayong, radioRecyclerView.getWidth() / 2 - width / 2);
                    changeLogoImage(currentStationPlayong);

                }
            }

        }, 500);


        radioRecycleAdapter.setOnItemClickListener(new RadioRecycleAdapter.RadioClickListener() {
            @Override
            public void onRadioClick(int position, View view) {

                ((LinearLayoutManager) radioRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, radioRecyclerView.getWidth() / 2 - view.getWidth() / 2);
                radioRecyclerView.getAdapter().notifyDataSetChanged();
                // Cases traced: no pending change and a different station switches playback. No
                // pending change and the same station only refreshes the banner. A pending change
                // and the same station starts it and clears the flag. A pending change and a
                // different station is ignored.
                if (position == currentStationPlayong || !stationChangePending) {
                    changeLogoImage(position);

                    if (position != currentStationPlayong || (position == currentStationPlayong && stationChangePending)) {
                        stationChangePending = false;
                        currentStationPlayong = position;
                        Channel.setCurrentStation(currentStationPlayong);

                        if (isAdded()) {
                            Intent playIntent = new Intent(getActivity(), RadioService.class);
                            try {
                                // Video stations stop the audio service and open VideoActivity;
                                // other stations have the service stop and start with the new
                                // station's JSON in a single action.
                                if(stationsJsonArray.getJSONObject(currentStationPlayong).getString("stream_type").equals("video")){
                                    playIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_STOP");
                                    playVideo(stationsJsonArray.getJSONObject(currentStationPlayong).getString("server_link"));

                                    hideCurrentSong(true);
                                }else {
                                    playIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_STOP_AND_PLAY");
                                }
                                playIntent.putExtra("STATION_JSON", (stationsJsonArray.get(currentStationPlayong).toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getActivity().startService(playIntent);

                        }
                    }
                }
            }
        });
    }


    /**
     * Creates and shows a cancelable progress dialog, but only while progressBar is null, so at
     * most one is open.
     */
    private void BufferDialogue() {

        if (progressBar == null) {

            progressBar = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            progressBar.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressBar.setTitleText(getString(R.string.buffring));
            progressBar.setContentText(getString(R.string.connecting_to_staion));
            progressBar.setCancelable(true);
            progressBar.show();
        }

    }

    /**
     * Forwards every buffer broadcast from RadioService to showPD.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent bufferIntent) {

            showPD(bufferIntent);
        }
    };

    /**
     * Maps the "buffering" status: 0 dismisses the dialog but keeps the reference, so no new
     * dialog appears until status 2, 3 or 4 clears it. 1 is buffering (pause shown but disabled),
     * 2 is playing, 3 is stopped, 4 is an error and 5 carries metadata. Other values and a
     * detached fragment are ignored.
     */
    private void showPD(Intent bufferIntent) {
        if (isAdded()) {
            int bufferValue = bufferIntent.getIntExtra("buffering", 0);

            switch (bufferValue) {

                case 0:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    break;

                case 1:
                    BufferDialogue();
                    playImageButton.setVisibility(View.GONE);
                    pauseImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setEnabled(false);
                    break;

                case 2:
                    if (progressBar != null) {
                        progressBar.dismiss();
                        progressBar = null;
                    }

                    playImageButton.setVisibility(View.GONE);
                    pauseImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setEnabled(true);

                    break;

                case 3:

                    if (progressBar != null) {
                        progressBar.dismiss();
                        progressBar = null;
                    }

                    playImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setVisibility(View.GONE);

                    break;

                case 4:
                    if (progressBar != null) {
                        progressBar.dismiss();
                        progressBar = null;
                    }

                    playImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setVisibility(View.GONE);
                    int errortype = bufferIntent.getIntExtra("errorType", 0);
                    // The int overload of Toast.makeText treats "errorType" as a string resource
                    // id, so the service must send a valid resource id.
                    Toast.makeText(getActivity(), errortype, Toast.LENGTH_LONG).show();

                    break;

                case 5:
                    String metadata = bufferIntent.getStringExtra("metadata");
                    initSong(metadata);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Renders a metadata JSON object. When "is_song" is set it shows the artist, the title, an
     * artist image and the like button. When "is_schedule" is set it shows the schedule title and
     * image instead. Otherwise the song area is hidden. Every Exception is caught, so a missing
     * key stops the update partway and leaves earlier changes in place.
     */
    public void initSong(String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getBoolean("is_song")) {
                hideCurrentSong(false);
                // Turns the three apostrophe encodings back into a plain quote; for example,
                // "Don&#39;t" and "Don%27t" both become "Don't".
                Pattern pattern = Pattern.compile("(&apos;)|(&#39;)|(%27)");
                Matcher matcherArtist = pattern.matcher(jsonObject.getString("artist_name"));
                Matcher matcherSong = pattern.matcher(jsonObject.getString("song_name"));

                artistTextView.setText(matcherArtist.replaceAll("'"));
                songTextView.setText(matcherSong.replaceAll("'"));
                songTextView.setSelected(true);
                artistTextView.setSelected(true);
                String imgUrl = "http://";
                if(jsonObject.getJSONObject("artist_json").has("data")){
                    imgUrl = jsonObject.getJSONObject("artist_json").getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
                }else if(jsonObject.getJSONObject("artist_json").has("thumb_image_360")){
                    imgUrl = jsonObject.getJSONObject("artist_json").getString("thumb_image_360");
                }else if(jsonObject.getJSONObject("artist_json").has("artist")){
                    imgUrl = jsonObject.getJSONObject("artist_json").getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text");
                }else if(jsonObject.getJSONObject("artist_json").has("results")){
                    imgUrl =  jsonObject.getJSONObject("artist_json").getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
                }

                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
                artistImageView.setImageUrl(imgUrl, AppController.getInstance().getImageLoader());
                // The tag holds the raw artist_json string that openArtistImage, likeSong and
                // restoreLikeSongState read.
                artistImageView.setTag(jsonObject.getJSONObject("artist_json").toString());
                artistImageView.setClickable(true);
                artistImageView.setEnabled(true);
                artistImageView.setVisibility(View.VISIBLE);
                if(jsonObject.getString("artist_name").isEmpty() && jsonObject.getString("song_name").isEmpty()){
                    hideCurrentSong(true);
                }
                Log.w("RadioPlayer", "display artist");

                // Runs after the texts are set, because it builds the database key from them.
                initLikeButton();
            } else {
                likeImageView.setVisibility(View.INVISIBLE);
                artistImageView.setClickable(false);
                artistImageView.setEnabled(false);
                artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
                artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
                artistTextView.setText("");
                songTextView.setText("");

                if (jsonObject.getBoolean("is_schedule")) {
                    Log.w("RadioPlayer", "display schedule");
                    songTextView.setText(jsonObject.getString("title"));
                    songTextView.setSelected(true);
                    hideCurrentSong(false);
                    likeImageView.setVisibility(View.INVISIBLE);
                    String schedulImage = jsonObject.getString("sch_thumb_150");
                    if(schedulImage.isEmpty())
                        schedulImage = jsonObject.getString("sch_image");
                    artistImageView.setImageUrl(schedulImage, AppController.getInstance().getImageLoader());
                    artistImageView.setVisibility(View.VISIBLE);
                } else {
                    Log.w("RadioPlayer", "no display schedule");
                    hideCurrentSong(true);
                    artistTextView.setText("");
                    songTextView.setText("");
                    artistImageView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows an artist and title taken from a two-element array. Traced: ["A", "B"] gives artist
     * "A" and song "B"; ["", "B"] gives artist "B" and song "".
     */
    public void initCurrentSong(String[] songArray) {

        hideCurrentSong(false);
        String artist = "";
        String song = "";

        artist = songArray[0].isEmpty() ? songArray[1] : songArray[0];
        song = songArray[0].isEmpty() ? songArray[0] : songArray[1];

        songTextView.setText(song);
        artistTextView.setText(artist);
        songTextView.setSelected(true);
        artistTextView.setSelected(true);
    }

    /**
     * Loads an artist image from JSON keys tried in this order: "thumb_image", "artist" (the
     * "#text" of image entry 2), then "results" (first "artworkUrl100"). When both texts are empty
     * it only hides the image. A JSONException leaves the URL empty, which still goes to the view
     * along with the tag.
     */
    public void initCurrentArtist(String jsonString) {

        hideCurrentSong(false);
        String imgUrl = "";
        if (artistTextView.getText().toString().isEmpty() && songTextView.getText().toString().isEmpty()) {
            artistImageView.setVisibility(View.INVISIBLE);
        } else {

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("thumb_image")) {
                    imgUrl = jsonObject.getString("thumb_image");
                } else if (jsonObject.has("artist")) {
                    imgUrl = jsonObject.getJSONObject("artist").getJSONArray("image").getJSONObject(2).getString("#text");
                }else if(jsonObject.has("results")){
                    imgUrl = jsonObject.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            artistImageView.setDefaultImageResId(R.mipmap.ic_launcher);
            artistImageView.setErrorImageResId(R.mipmap.ic_launcher);
            artistImageView.setImageUrl(imgUrl, AppController.getInstance().getImageLoader());
            artistImageView.setTag(jsonString);
        }

    }

    /**
     * Looks up "artist - song" (for example "A - B") in the songs table and shows the filled or
     * themed outline icon to match. If openDB() fails, the button is left as it was.
     */
    public void initLikeButton() {
        if (artistTextView.getText().toString().isEmpty() && songTextView.getText().toString().isEmpty()) {
            likeImageView.setVisibility(View.INVISIBLE);
        } else {

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
            if (databaseHelper.openDB()) {
                boolean isSongInTheTable;

                String song = artistTextView.getText().toString() + " - " + songTextView.getText().toString();
                isSongInTheTable = databaseHelper.isSongInSongsTable(song);
                if (!isSongInTheTable) {
                    likeImageView.setImageResource(Desing.isLightMode() ? R.mipmap.light_favorite : R.mipmap.dark_favorite);
                    likeImageView.setTag("unlike");
                } else {
                    likeImageView.setImageResource(R.mipmap.favorite);
                    likeImageView.setTag("like");
                }
                likeImageView.setVisibility(View.VISIBLE);
                databaseHelper.closeDB();
            }
        }

    }


    public SeekBar getVolumeSeekBar() {
        return volumeSeekBar;
    }

    /**
     * Not a Fragment override, so the host must forward key events. It returns true only for
     * volume keys, which lets the caller consume them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * Moves STREAM_MUSIC by one step and syncs the bar. setProgress fires the seek bar listener,
     * which writes the same index back or, during a cast session, forwards it to the cast device.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.videoPlayImageButton :
                try {
                    playVideo(stationsJsonArray.getJSONObject(currentStationPlayong).getString("server_link"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.artistImageView:
                openArtistImage();
                break;
            case R.id.likeImageView:
                likeSong();
                break;
            case R.id.pauseImageButton:
                pauseAction();
                break;
            case R.id.playImageButton:
                try {
                    playAction();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.muteVolumeImageView:
                // Mute and max work through setProgress, so the seek bar listener applies them to
                // the local stream or to the cast device.
                volumeSeekBar.setProgress(0);
                break;
            case R.id.maxVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
        }
    }

    /**
     * Opens FullScreenImageActivity with the artist JSON held in the image tag and an "artist -
     * song" caption.
     */
    public void openArtistImage() {

        String artistJson = (String) artistImageView.getTag();
        String song = artistTextView.getText().toString() + " - " + songTextView.getText().toString();

        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("json", artistJson);
        startActivity(intent);
    }

    /**
     * Saves the index under "RADIO_POSITION" in preferences named after MosaicFragment's class
     * name, and stops PodcastService if its isPlaying flag is set. Then it either opens the video
     * or sends SERVICE_PLAY with the station JSON. It throws JSONException for a bad index or a
     * missing key, and every caller catches it.
     */
    public void playAction() throws JSONException {

        //Save last played radio id
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MosaicFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("RADIO_POSITION", currentStationPlayong);
        editor.commit();

        //Stop podcast if it is playing
        if (PodcastService.isPlaying)
            getActivity().stopService(new Intent(getActivity(), PodcastService.class));

        JSONObject station = stationsJsonArray.getJSONObject(currentStationPlayong);

        if(station.getString("stream_type").equals("video")){
            playVideo( station.getString("server_link"));
            hideCurrentSong(true);
        }else{
            // videoPlayButton exists only on phones, hence the tablet check before hiding it for
            // audio stations.
            if(!Desing.isTabletDevice())
                videoPlayButton.setVisibility(View.GONE);
            Intent playIntent = new Intent(getActivity(), RadioService.class);
            playIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_PLAY");

            playIntent.putExtra("STATION_JSON", station.toString());
            getActivity().startService(playIntent);
        }



    }

    /**
     * Saves the same "RADIO_POSITION" as playAction, then sends SERVICE_STOP; showPD switches the
     * buttons back once the service broadcasts its state.
     */
    public void pauseAction() {
        //Save last played radio id
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MosaicFragment.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("RADIO_POSITION", currentStationPlayong);
        editor.commit();
        Intent pauseIntent = new Intent(getActivity(), RadioService.class);
        pauseIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_STOP");
        getActivity().startService(pauseIntent);
    }

    /**
     * Uses INVISIBLE rather than GONE so the player layout keeps its shape while no song is shown.
     */
    public void hideCurrentSong(boolean hide){
        artistImageView.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
        artistTextView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        songTextView.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
        likeImageView.setVisibility(hide  ? View.INVISIBLE : View.VISIBLE);
        nowPlayingImageView.setVisibility( hide ? View.INVISIBLE : View.VISIBLE);
        nowPlayingTextView.setVisibility( !hide ? View.VISIBLE : View.INVISIBLE);

    }

    public void playVideo(String streamLink){
        // Null on tablets, where initViews never binds the video button.
        if(videoPlayButton != null) {
            videoPlayButton.setVisibility(View.VISIBLE);
        }
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("url", streamLink);
        // The station's index, which is its channel's index in the day's schedule.
        intent.putExtra("position", currentStationPlayong);
        startActivity(intent);
    }

    /**
     * Acts only while the tag is "unlike". It spins the heart twice (2000 ms, repeated once) and
     * posts the like through Song. Only on a "SUCCESS" or "UPDATED" reply does it store "artist -
     * song" with the artist JSON, and only a successful insert switches the icon and tag to
     * "like".
     */
    public void likeSong() {

        if (!likeImageView.getTag().toString().equals("like") && likeImageView.getTag().toString().equals("unlike")) {

            RotateAnimation rotate = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(2000);
            rotate.setRepeatCount(1);
            likeImageView.startAnimation(rotate);

            //Send the like to server
            Song song = new Song();
            // Requires the artist image tag to be set; restoreLikeSongState hides the like button
            // while that tag is null.
            song.likeSong(songTextView.getText().toString(), artistTextView.getText().toString(), artistImageView.getTag().toString(), new Song.SongInterface() {
                @Override
                public void postResponse(String result) {

                    if(result.equals("SUCCESS") || result.equals("UPDATED")){
                        //Insert to like album
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                        if (databaseHelper.openDB()) {
                            if (databaseHelper.insertSongToDB(artistTextView.getText().toString() + " - " + songTextView.getText().toString(), (String) artistImageView.getTag())) {
                                likeImageView.setImageResource(R.mipmap.favorite);
                                likeImageView.setTag("like");
                            }
                            databaseHelper.closeDB();
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback for tablet hosts: changeLogoImage passes the whole selected station object to
     * changeRadioImage.
     */
    public interface RadioInterface{
        public void changeRadioImage(JSONObject jsonObject);
        public void hideDialog();
        public void showDialog();
    }

    public void setRadioInterface(RadioInterface radioInterface){
        this.radioInterface = radioInterface;

    }



    /**
     * Configures the menu by position: item 0 is the single right button, and items 1 and 2 are a
     * pair that starts hidden. The menu needs at least three items. The "right_top_icon" value
     * picks item 0's icon. If the value is missing, JSONException makes it default to "Social".
     * "None" or empty hides item 0. An unrecognised value keeps the item's current icon.
     */
    public void initRightButton(Menu menu) {

        String rightButtonKey;

        try {
            rightButtonKey = AppSetup.getJsonObject(AppSetup.getPreference()).getString("right_top_icon");
        } catch (JSONException e) {
            e.printStackTrace();
            rightButtonKey = "Social";
        }

        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        if (rightButtonKey.equals("None") || rightButtonKey.isEmpty()) {
            menu.getItem(0).setVisible(false);
        } else {
            if (rightButtonKey.equals("About")) {
                menu.getItem(0).setIcon(R.mipmap.right_about);
            } else if (rightButtonKey.equals("Contact")) {
                menu.getItem(0).setIcon(R.mipmap.right_contact);
            } else if (rightButtonKey.equals("Social")) {
                menu.getItem(0).setIcon(R.mipmap.right_social);
            } else if (rightButtonKey.equals("Links")) {
                menu.getItem(0).setIcon(R.mipmap.right_links);
            } else if (rightButtonKey.equals("News")) {
                menu.getItem(0).setIcon(R.mipmap.right_news);
            } else if (rightButtonKey.equals("Schedule")) {
                menu.getItem(0).setIcon(R.mipmap.right_schedule);
            } else if (rightButtonKey.equals("Last_Songs")) {
                menu.getItem(0).setIcon(R.mipmap.right_last_songs);
            } else if (rightButtonKey.equals("Chat")) {
                menu.getItem(0).setIcon(R.mipmap.right_chat);
            } else if (rightButtonKey.equals("Podcasts")) {
                menu.getItem(0).setIcon(R.mipmap.right_podcasts);
            } else if (rightButtonKey.equals("Favourite_Songs")) {
                menu.getItem(0).setIcon(R.mipmap.right_favourite_songs);
            } else if (rightButtonKey.equals("Live_Studio")) {
                menu.getItem(0).setIcon(R.mipmap.right_live_studio);
            } else if (rightButtonKey.equals("Youtube")) {
                menu.getItem(0).setIcon(R.mipmap.right_youtube);
            } else if (rightButtonKey.equals("Song_Request")) {
                menu.getItem(0).setIcon(R.mipmap.right_song_request);
            } else if (rightButtonKey.equals("Alarm")) {
                menu.getItem(0).setIcon(R.mipmap.right_alarm);
            } else if (rightButtonKey.equals("Polls")) {
                menu.getItem(0).setIcon(R.mipmap.right_polls);
            } else if (rightButtonKey.equals("SoundCloud")) {
                menu.getItem(0).setIcon(R.drawable.right_soundcloud);
            } else if (rightButtonKey.equals("Rank_App")) {
                menu.getItem(0).setIcon(R.drawable.right_rank_app);
            } else if (rightButtonKey.equals("Gallery")) {
                menu.getItem(0).setIcon(R.mipmap.right_gallery);
            } else if (rightButtonKey.equals("Events")) {
                menu.getItem(0).setIcon(R.mipmap.right_events);
            } else if (rightButtonKey.equals("Playlist")) {
                menu.getItem(0).setIcon(R.mipmap.right_playlist);
            }

            menu.getItem(0).setVisible(true);
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // "Share" matches none of the icon cases, so item 0 is first shown unchanged and then
            // hidden again by setSocialRightBarIcons.
            if (rightButtonKey.equals("Share")) {
                setSocialRightBarIcons(menu);
            }
        }
    }

    /**
     * Swaps the single right button for the pair at positions 1 and 2, each shown, enabled and
     * always kept in the action bar.
     */
    public void setSocialRightBarIcons(Menu menu) {
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(true);
        menu.getItem(1).setEnabled(true);
        menu.getItem(2).setEnabled(true);
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


}
