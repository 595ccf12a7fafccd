/*
 * Plays one podcast episode, described by the JSON string in the "json" argument (keys mp3, name,
 * description, podcast_image, song_id), by sending start intents to PodcastService. It also shows
 * playback progress and controls the music stream volume. Two receivers are registered in onResume
 * and removed in onPause, guarded by flags. One receives buffering states that drive a progress
 * dialog and the play/pause icon, and the other receives seek progress that updates the time bar
 * and label. The icon also depends on static state in PodcastService and NewRadioService:
 * isPlaying, isPause and mp3Url, compared with this episode's mp3 URL. Dragging the time bar sends
 * the chosen position back out as a broadcast.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvanix.unicornradio.NewRadioService;
import com.dorvanix.unicornradio.PodcastService;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment extends Fragment implements View.OnClickListener {

    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.seekbar";
    /**
     * Static, so the last value is shared by every instance of this fragment; only updateUI
     * assigns it.
     */
    private static int songEnded = 0;
    JSONObject podcastJsonObject;
    TextView timeTextView, descriptionTextView, titleTextView;
    ParallaxScrollView parallaxScrollView;
    LinearLayout scrollLinearLayout;
    ImageButton playPauseButton, pauseButton;
    ImageView muteVolumeImageView, maxVolumeImageView, podastThumbImageView;
    AudioManager audioManager;
    SeekBar timeSeekBar, volumeSeekBar;
    Intent intent;
    /**
     * The two flags keep each receiver from being registered twice or unregistered when not
     * registered, since unregisterReceiver throws IllegalArgumentException for an unknown
     * receiver.
     */
    boolean mBroadcastIsRegistered;
    private boolean mBufferBroadcastIsRegistered;
    /**
     * While this stays false, every play/pause click posts the episode's song_id before playback
     * is changed.
     */
    private boolean sendPost = false;

    /**
     * Created by BufferDialogue when buffering starts, and dismissed by showPD for the other
     * buffering states.
     */
    private SweetAlertDialog progressBar;

    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent bufferIntent) {
            showPD(bufferIntent);
        }
    };
    private int seekMax;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.podcast_player_layout, null);
        try {
            // If the argument is missing or not valid JSON, the exception is only logged and
            // podcastJsonObject stays null; initViews, called next, reads its fields.
            podcastJsonObject = new JSONObject(getArguments().getString("json", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initViews(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Same phone-only menu change as in the news list; the menu needs at least four items.
        if (!Desing.isTabletDevice()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(0).setEnabled(false);
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setVisible(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        if (mBroadcastIsRegistered) {
            getActivity().unregisterReceiver(broadcastReciever);
            mBroadcastIsRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int lightPlayDrawable = R.drawable.light_play_selector;

        // Registering here and unregistering in onPause means broadcasts are received only while
        // the fragment is resumed; the icon is then rebuilt below from the services' static state.
        if (!mBufferBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastBufferReceiver,
                    new IntentFilter("com.unicornradio.almasaaradio.PodcastService.broadcastbuffer"));
            mBufferBroadcastIsRegistered = true;
        }
        if (!mBroadcastIsRegistered) {
            getActivity().registerReceiver(broadcastReciever,
                    new IntentFilter("com.unicornradio.almasaaradio.seekprogress"));
            mBroadcastIsRegistered = true;
        }

        // A playing radio stream always gets the play icon. A podcast gets the pause icon only
        // when it is playing this episode's URL and is not paused. Every other case, including an
        // exception while reading "mp3", leaves the play icon or the one already set.
        if (NewRadioService.isPlaying) {
            playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
        } else {
            if (PodcastService.isPlaying) {
                try {
                    if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                        if (PodcastService.isPause) {
                            playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
                        } else {
                            playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);
                        }
                    } else {
                        playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
            }
        }
    }

    public void initViews(View rootView) {
        parallaxScrollView = (ParallaxScrollView) rootView.findViewById(R.id.podcastParallaxScrollView);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.mp3seekBar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.mp3volumeSeekBar);
        timeTextView = (TextView) rootView.findViewById(R.id.mp3TimeTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.mp3DescriptionTextView);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.mp3playPauseImageButton);
        pauseButton = (ImageButton) rootView.findViewById(R.id.pauseImageButton);
        muteVolumeImageView = (ImageView) rootView.findViewById(R.id.mp3muteVolumeImageView);
        maxVolumeImageView = (ImageView) rootView.findViewById(R.id.mp3fullVolumeImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.podcstTitleTextView);
        scrollLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollLinearLayout);

        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);

        timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);
        // One intent object is reused for every seek broadcast; each drag overwrites its "seekpos"
        // extra.
        intent = new Intent("com.unicornradio.almasaaradio.PodcastService.broadcastseekbar");
        try {
            descriptionTextView.setText(podcastJsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        descriptionTextView.setScrollbarFadingEnabled(true);
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        descriptionTextView.setSelected(true);
        descriptionTextView.setFocusableInTouchMode(true);

        // setTextViews needs the views found above, and initVolumeContorl needs volumeSeekBar, so
        // both must run after the findViewById calls.
        setTextViews();
        initVolumeContorl();

        // As in the news list, only phones take the configured background colour, applied to both
        // the root and the scroll content.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
            scrollLinearLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // Let the description scroll on its own while the outer view scrolls elsewhere
        parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the description lets the parent intercept again, so the outer
                // scroll view works normally. Returning false leaves the event to the view's own
                // handling.
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the description stops ancestors from taking the gesture, so a drag
                // scrolls the text rather than the page.
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void setTextViews() {
        // All theme-dependent icons, bar drawables and text colours are switched together, and the
        // icon starts as play until onResume or a broadcast changes it.
        if (Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_volume_progress));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_thumb));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_volume_progress));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_thumb));
            playPauseButton.setImageResource(R.drawable.light_play_selector);

            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);
        } else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_volume_progress));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_thumb));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_volume_progress));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_thumb));
            playPauseButton.setImageResource(R.drawable.dark_play_selector);

            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);
        }

        try {
            // The name is set before the image key is read. If "podcast_image" is missing, the
            // JSONException skips only the header, and the title stays set.
            titleTextView.setText(podcastJsonObject.getString("name"));
            // The parallax header is created only when an image URL is present. Picasso loads the
            // image asynchronously into the header's ImageView.
            if (!podcastJsonObject.getString("podcast_image").equals("")) {
                View headerView = (getActivity().getLayoutInflater()).inflate(
                        R.layout.paralle_scroll_header, parallaxScrollView, false);
                podastThumbImageView = (ImageView) headerView.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(headerView);
                Picasso.with(getActivity()).load(podcastJsonObject.getString("podcast_image")).into(podastThumbImageView);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initVolumeContorl() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range matches the music stream's volume steps. For example, with 15 steps,
        // progress 0..15 maps one-to-one to stream volume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // This runs for programmatic setProgress calls too (fromUser false), so the
                    // mute and max buttons and the key handlers all set the stream volume through
                    // here. Flags 0 means no system volume UI is shown.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                });
    }

    // Volume keys are consumed here and handled in onKeyUp
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for both volume keys reports them as handled, and every other key is
        // reported as not handled.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            // The stream moves by one step, then the bar is re-synced from the real volume. That
            // setProgress goes back through the bar listener and sets the same value again.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // pauseButton is wired to this listener but has no case, so its clicks do nothing.
        switch (v.getId()) {
            case R.id.mp3playPauseImageButton:
                playPauseAction();
                break;

            case R.id.mp3muteVolumeImageView:
                // Setting progress 0 makes the volume bar listener set the music stream to 0; the
                // max case likewise sets the stream's highest step.
                volumeSeekBar.setProgress(0);
                break;

            case R.id.mp3fullVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
        }
    }

    private void playPauseAction() {
        if (!sendPost) {
            Song song = new Song();
            try {
                song.podcastPost(podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both radio services are stopped first, so only one stream plays.
        getActivity().stopService(new Intent(getActivity(), RadioService.class));
        getActivity().stopService(new Intent(getActivity(), NewRadioService.class));
        if (PodcastService.isPlaying) {
            try {
                // For the same episode, PAUSE_MP3 is sent in both branches, and the icon is picked
                // from the isPause value read before sending. A paused stream gets the pause icon,
                // and a playing one gets the play icon.
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    if (PodcastService.isPause) {
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction("PAUSE_MP3");
                        getActivity().startService(intent);
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);
                    } else {
                        Intent intent = new Intent(getActivity(), PodcastService.class);
                        intent.setAction("PAUSE_MP3");
                        getActivity().startService(intent);
                        playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
                    }
                } else {
                    // A different episode is playing, so the service is stopped before it is
                    // restarted with PLAY_MP3 and this episode's URL. The icon is left for the
                    // buffering broadcast to set.
                    getActivity().stopService(new Intent(getActivity(), PodcastService.class));
                    Intent intent = new Intent(getActivity(), PodcastService.class);
                    intent.setAction("PLAY_MP3");
                    intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
                    getActivity().startService(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing is playing, so playback starts directly; if "mp3" can't be read, the intent
            // is still sent without the extra.
            Intent intent = new Intent(getActivity(), PodcastService.class);
            intent.setAction("PLAY_MP3");
            try {
                intent.putExtra("mp3", podcastJsonObject.getString("mp3"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            getActivity().startService(intent);
        }
    }

    private void BufferDialogue() {
        // Each call builds a new cancelable progress dialog and stores it in progressBar, so later
        // dismiss calls reach only the latest one.
        progressBar = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressBar.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressBar.setTitleText(getString(R.string.buffring));
        progressBar.setContentText(getString(R.string.connecting_to_staion));
        progressBar.setCancelable(true);
        progressBar.show();
    }

    private void showPD(Intent bufferIntent) {
        String bufferValue = bufferIntent.getStringExtra("buffering");
        // The "buffering" extra is a numeric string, and Integer.parseInt throws
        // NumberFormatException if it is absent or not a number. Values other than 0 to 3 fall
        // through the switch with no effect.
        int bufferIntValue = Integer.parseInt(bufferValue);
        int lightPlayDrawable = R.drawable.light_play_selector;
        switch (bufferIntValue) {
            case 0:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                playPauseButton.setClickable(true);
                playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_pause_selector : R.drawable.dark_pause_selector);
                break;
            case 1:
                // State 1 shows the dialog and makes the button unclickable until state 0, 2 or 3
                // arrives.
                BufferDialogue();
                playPauseButton.setClickable(false);
                break;
            case 2:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
                playPauseButton.setClickable(true);
                break;
            case 3:
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                // State 3 clears the service's static flags, so onResume and playPauseAction then
                // treat nothing as playing and the next click starts a fresh PLAY_MP3.
                PodcastService.isPlaying = false;
                PodcastService.isPause = false;
                Toast.makeText(getActivity().getApplicationContext(), R.string.server_down, Toast.LENGTH_LONG).show();
                playPauseButton.setImageResource(Desing.isLightMode() ? lightPlayDrawable : R.drawable.dark_play_selector);
                playPauseButton.setClickable(true);
                break;
        }
    }

    private void updateUI(Intent intent) {
        String counter = intent.getStringExtra("counter");
        String mediamax = intent.getStringExtra("mediamax");
        String strSongEnded = intent.getStringExtra("song_ended");

        // All three extras arrive as strings in milliseconds (song_ended as 0 or 1) and are parsed
        // with Integer.parseInt. The bar's max is set before its progress, so the progress is not
        // clamped to an old, smaller max.
        int seekProgress = Integer.parseInt(counter);
        seekMax = Integer.parseInt(mediamax);
        songEnded = Integer.parseInt(strSongEnded);
        timeSeekBar.setMax(seekMax);
        // This programmatic change reaches mp3SeekListener with fromUser false, so it is not sent
        // back out as a seek.
        timeSeekBar.setProgress(seekProgress);

        String total = converteTotalMilisecondsToSeconds(seekMax);
        // For example, mediamax 3725400 and counter 65000 give the total "01:02:05" and the
        // current "00:01:05", so the label reads "00:01:05 / 01:02:05".
        timeTextView.setText(converteCurrentMilisecondsToSeconds(seekProgress, total) + " / " + total);
        if (songEnded == 1) {
            playPauseButton.setImageResource(Desing.isLightMode() ? R.drawable.light_play_selector : R.drawable.dark_play_selector);
        }
    }

    private String converteCurrentMilisecondsToSeconds(int miliseconds, String total) {
        String current = converteTotalMilisecondsToSeconds(miliseconds);
        // When the total has an hour part (8 characters such as "01:02:05") and the current time
        // does not, "00:" is added so both sides of the label have the same shape.
        if (total.length() == 8 && current.length() < 8)
            current = "00:" + current;
        return current;
    }

    private String converteTotalMilisecondsToSeconds(int miliseconds) {
        // Milliseconds are rounded to the nearest second, then split into hours, minutes and
        // seconds, each padded to two digits. For example, 3725400 gives 3725 s, which is hh 1, mm
        // 2 and ss 5, or "01:02:05". The hour part is left out when hh is 0, so 65000 gives
        // "01:05".
        int secondes = (int) Math.round(miliseconds * 1. / 1000);
        int hh = secondes / 3600;
        int mm = (secondes - hh * 3600) / 60;
        int ss = secondes - hh * 3600 - mm * 60;

        String HH = hh > 9 ? hh + "" : "0" + hh;
        String MM = mm > 9 ? mm + "" : "0" + mm;
        String SS = ss > 9 ? ss + "" : "0" + ss;
        return (hh > 0 ? HH + ":" : "") + MM + ":" + SS;
    }

    private BroadcastReceiver broadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Progress is applied only when the service's current URL is this episode's, so
                // another podcast's progress never moves this fragment's bar.
                if (podcastJsonObject.getString("mp3").equals(PodcastService.mp3Url)) {
                    updateUI(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are broadcast. The value is in the same milliseconds unit as the
            // "counter" extra the bar is set from.
            if (fromUser) {
                int seekPos = seekBar.getProgress();
                intent.putExtra("seekpos", seekPos);
                getActivity().sendBroadcast(intent);
            }
        }
    };
}
