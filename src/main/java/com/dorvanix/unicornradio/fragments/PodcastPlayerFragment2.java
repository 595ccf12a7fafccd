/*
 * Shows one podcast episode described by a JSON object passed in the fragment arguments under
 * "json", and drives its playback through RadioService. Play and pause clicks start the service
 * with an action string, while user drags on the time bar go out as seek broadcasts. Position and
 * buffer-state broadcasts from the service then move the time bar, rewrite the time label and
 * choose which of the play and pause buttons shows. The two receivers are registered in onResume
 * and unregistered in onPause, each guarded by a flag. The volume controls act directly on the
 * music stream through AudioManager.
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
import android.util.Log;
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

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.dataclass.Song;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayerFragment2 extends Fragment implements View.OnClickListener {

    ImageView podastThumbImageView;
    TextView titleTextView;
    TextView descriptionTextView;
    SeekBar timeSeekBar;
    SeekBar volumeSeekBar;
    TextView timeTextView;
    ImageButton playPauseButton;
    ImageButton pauseButton;
    ImageView muteVolumeImageView;
    ImageView maxVolumeImageView;
    /**
     * Set in initVolumeContorl and shared by the volume listener, onKeyUp and the mute and
     * full-volume clicks through the volume bar.
     */
    AudioManager audioManager;
    Intent intent;
    ParallaxScrollView parallaxScrollView;
    /**
     * Source of song_id, name, description and podcast_image, and sent whole to the service on
     * play; it stays null if parsing fails in onCreateView.
     */
    JSONObject podcastJsonObject;
    LinearLayout scrollLinearLayout;
    /**
     * True while seekbarBroadcastReceiver is registered, so onResume and onPause each act once per
     * cycle.
     */
    boolean mSeekbarBroadcastIsRegistered;
    private int seekMax;
    private static int songEnded = 0;
    /**
     * Becomes true after the first play in this fragment instance, so podcastPost runs at most
     * once per instance however often play is tapped.
     */
    private boolean sendPost = false;
    private boolean mBufferBroadcastIsRegistered;
    private SweetAlertDialog progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.podcast_player_layout, null);
        try {
            // A missing "json" argument gives an empty string, which makes the JSONObject
            // constructor throw; the exception is only logged and the field keeps its old value.
            podcastJsonObject = new JSONObject(getArguments().getString("json", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must follow the parse, since initViews and setTextViews read the JSON object.
        initViews(rootView);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // On phones the first three menu items are hidden and disabled and the fourth is shown;
        // the menu must hold at least four items, or getItem throws.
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
    public void onResume() {
        super.onResume();
        // Registering only when the flag is clear keeps one registration even if onResume runs
        // twice without onPause.
        if (!mBufferBroadcastIsRegistered) {
            getActivity().registerReceiver(bufferBroadcastReceiver, new IntentFilter(
                    "com.dorvanix.dorvanix.RadioService.PODCAST_BUFFER"));
            mBufferBroadcastIsRegistered = true;
        }

        if (!mSeekbarBroadcastIsRegistered) {
            getActivity().registerReceiver(seekbarBroadcastReceiver, new IntentFilter(
                    "com.dorvanix.dorvanix.RadioService.PODCAST_SEEKBAR"));
            mSeekbarBroadcastIsRegistered = true;
        }
        // Each resume sends this episode's song_id with SERVICE_IS_PODCAST_PLAY; the receivers are
        // registered first, so any broadcast the service sends in answer can reach them.
        try {
            Intent isPlayIntent = new Intent(getActivity(), RadioService.class);
            isPlayIntent.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_IS_PODCAST_PLAY");
            isPlayIntent.putExtra("song_id", podcastJsonObject.getString("song_id"));
            getActivity().startService(isPlayIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked and then cleared.
        if (mBufferBroadcastIsRegistered) {
            getActivity().unregisterReceiver(bufferBroadcastReceiver);
            mBufferBroadcastIsRegistered = false;
        }

        if (mSeekbarBroadcastIsRegistered) {
            getActivity().unregisterReceiver(seekbarBroadcastReceiver);
            mSeekbarBroadcastIsRegistered = false;
        }
    }

    public void initViews(View rootView) {
        parallaxScrollView = (ParallaxScrollView) rootView.findViewById(R.id.podcastParallaxScrollView);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.mp3seekBar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.mp3volumeSeekBar);
        timeTextView = (TextView) rootView.findViewById(R.id.mp3TimeTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.mp3DescriptionTextView);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.mp3playPauseImageButton);
        pauseButton = (ImageButton) rootView.findViewById(R.id.mp3pauseImageButton);
        muteVolumeImageView = (ImageView) rootView.findViewById(R.id.mp3muteVolumeImageView);
        maxVolumeImageView = (ImageView) rootView.findViewById(R.id.mp3fullVolumeImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.podcstTitleTextView);
        scrollLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollLinearLayout);

        // All four clickable views share onClick, which tells them apart by view id.
        playPauseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        muteVolumeImageView.setOnClickListener(this);
        maxVolumeImageView.setOnClickListener(this);
        // Only the time bar uses mp3SeekListener; the volume bar gets its own listener in
        // initVolumeContorl.
        timeSeekBar.setOnSeekBarChangeListener(mp3SeekListener);

        intent = new Intent("com.unicornradio.almasaaradio.PodcastService.broadcastseekbar");
        try {
            descriptionTextView.setText(podcastJsonObject.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setTextViews and initVolumeContorl need the views found above, so they run after the
        // lookups.
        setTextViews();
        initVolumeContorl();
        // On phones the background comes from the design color; Color.parseColor throws
        // IllegalArgumentException if that string is not a color.
        if (!Desing.isTabletDevice()) {
            String backgroundColor = Desing.getDesingColor("background_color");
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
            scrollLinearLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // Touching the scroll area lets the parent intercept touches again, undoing the block the
        // description sets; returning false lets the view still handle the event.
        parallaxScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Touching the description asks its parent not to intercept, so the gesture stays with the
        // text view instead of scrolling the page.
        descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionTextView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


    }

    public void setTextViews() {
        // Light mode uses light drawables and black text; any other mode uses dark drawables and
        // white text.
        if (Desing.isLightMode()) {
            muteVolumeImageView.setImageResource(R.mipmap.light_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.light_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_scrubber_control_selector));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.light_scrubber_progress_horizontal));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.light_scrubber_control_selector));
            playPauseButton.setImageResource(R.drawable.light_play_selector);
            pauseButton.setImageResource(R.drawable.light_pause_selector);
            timeTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);
            titleTextView.setTextColor(Color.BLACK);


        } else {
            muteVolumeImageView.setImageResource(R.mipmap.dark_volume_mute);
            maxVolumeImageView.setImageResource(R.mipmap.dark_volume_on);
            volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_scrubber_progress_horizontal));
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_scrubber_control_selector));
            timeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.dark_scrubber_progress_horizontal));
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.dark_scrubber_control_selector));
            playPauseButton.setImageResource(R.drawable.dark_play_selector);
            pauseButton.setImageResource(R.drawable.dark_pause_selector);
            timeTextView.setTextColor(Color.WHITE);
            descriptionTextView.setTextColor(Color.WHITE);
            titleTextView.setTextColor(Color.WHITE);

        }
        try {

            // If "name" is missing, getString throws here and the header image below is skipped as
            // well.
            titleTextView.setText(podcastJsonObject.getString("name"));
            // A header view is added only when podcast_image is non-empty; Picasso then loads the
            // image into it asynchronously.
            if (!podcastJsonObject.getString("podcast_image").equals("")) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.paralle_scroll_header, parallaxScrollView, false);
                podastThumbImageView = (ImageView) view.findViewById(R.id.parralexImageView);
                parallaxScrollView.setParallaxView(view);
                Picasso.with(getActivity()).load(podcastJsonObject.getString("podcast_image")).into(podastThumbImageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar range is the music stream's own index range, with its position set to the current
     * index, so each bar step is one volume step.
     */
    public void initVolumeContorl() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic setProgress calls too, so the mute, full-volume and key
                // handlers change the volume just by moving the bar; flag 0 shows no system volume
                // UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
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
     * Position updates from seekbarBroadcastReceiver call setProgress with fromUser false, so only
     * the user's drags become seek broadcasts and updates do not loop back.
     */
    private SeekBar.OnSeekBarChangeListener mp3SeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStopTrackingTouch");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("SeekBar", "onStartTrackingTouch");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            Log.d("SeekBar", "onProgressChanged");
            if (fromUser) {
                Intent intent = new Intent("com.dorvanix.dorvanix.RadioService.PODCAST_RECIEVER");
                // The seek value uses the same milliseconds as the position and duration extras,
                // because the receiver sets the bar's max and progress from them.
                intent.putExtra("seek", seekBar.getProgress());
                getActivity().sendBroadcast(intent);
            }
        }
    };

    /**
     * Volume keys are consumed on key down so that the change happens once, in onKeyUp; other keys
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the stream one step, then resyncs the bar; the bar's listener then sets the same
     * volume again, leaving it unchanged.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            ret = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp3pauseImageButton:
                pausePodcast();
                break;
            case R.id.mp3playPauseImageButton:
                playPodcast();
                break;
            case R.id.mp3muteVolumeImageView:
                // Mute and full volume only move the bar; its listener applies the new stream
                // volume.
                volumeSeekBar.setProgress(0);
                break;
            case R.id.mp3fullVolumeImageView:
                volumeSeekBar.setProgress(volumeSeekBar.getMax());
                break;
        }
    }

    /**
     * The JSON is sent to the service on every play, while the podcastPost call happens only once;
     * sendPost is set even if reading song_id threw.
     */
    private void playPodcast() {
        if (!sendPost) {
            Song song = new Song();
            try {
                song.podcastPost(podcastJsonObject.getString("song_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendPost = true;
        }
        Intent i = new Intent(getActivity(), RadioService.class);
        i.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PLAY");
        i.putExtra("PODCAST_JSON", podcastJsonObject.toString());
        getActivity().startService(i);
    }

    /**
     * Pause carries no extras, only the action.
     */
    private void pausePodcast() {
        Intent i = new Intent(getActivity(), RadioService.class);
        i.setAction("com.dorvanix.dorvanix.RadioService.SERVICE_PODCAST_PAUSE");
        getActivity().startService(i);
    }

    private BroadcastReceiver seekbarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("song_id");
            try {
                // Broadcasts for other episodes are ignored, so a screen shows only its own
                // song_id.
                if (id.equals(podcastJsonObject.getString("song_id"))) {
                    int position = intent.getIntExtra("position", 0);
                    int duration = intent.getIntExtra("duration", 0);
                    // Example: duration 3,725,000 and position 65,000 give the label
                    // "00:01:05/01:02:05".
                    timeSeekBar.setMax(duration);
                    timeSeekBar.setProgress(position);
                    timeTextView.setText(converteCurrentMilisecondsToSeconds(position, converteTotalMilisecondsToSeconds(duration)) + "/" + converteTotalMilisecondsToSeconds(duration));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver bufferBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // States 0 and 2 show an enabled pause button, 1 shows it disabled, and 3 and 4 show
            // an enabled play button; other values leave the buttons as they are, and a missing
            // extra counts as 0.
            int bufferState = intent.getIntExtra("podcastBuffer", 0);
            switch (bufferState) {
                case 0:
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setEnabled(true);
                    break;
                case 1:
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(false);
                    break;
                case 2:
                    pauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(true);
                    break;
                case 3:
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    break;
                case 4:
                    playPauseButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playPauseButton.setEnabled(true);
                    int errorType = intent.getIntExtra("errorType", 0);
                    // This makeText overload reads the int as a string resource id, so errorType
                    // is expected to be one.
                    Toast.makeText(getActivity(), errorType, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Rounds to the nearest second and then splits it, for example 3,725,000 ms gives 3725 s, that
     * is 1 h, 2 min and 5 s, printed as "01:02:05".
     */
    private String converteTotalMilisecondsToSeconds(int miliseconds) {
        // Math.round rounds halves up, so 1,500 ms counts as 2 seconds.
        int totalSecs = (int) Math.round(miliseconds * 1.00 / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs - (hours * 3600) - (minutes * 60);
        String strHour;
        String strMinute;
        String strSecond;
        // Each part is padded to two digits; hours above 99 print all their digits.
        if (hours > 9) {
            strHour = "" + hours;
        } else {
            strHour = "0" + hours;
        }
        if (minutes > 9) {
            strMinute = "" + minutes;
        } else {
            strMinute = "0" + minutes;
        }
        if (seconds > 9) {
            strSecond = "" + seconds;
        } else {
            strSecond = "0" + seconds;
        }
        String finalString = "";
        // The hour part is dropped when it is zero, for example 65,000 ms gives "01:05".
        if (hours > 0) {
            finalString = strHour + ":" + strMinute + ":" + strSecond;
        } else {
            finalString = strMinute + ":" + strSecond;
        }
        return finalString;
    }

    /**
     * A total with an hour part is 8 characters long, so a shorter current value is given "00:" in
     * front to match it, turning "01:05" into "00:01:05".
     */
    private String converteCurrentMilisecondsToSeconds(int miliseconds, String total) {
        String current = converteTotalMilisecondsToSeconds(miliseconds);
        if (total.length() == 8 && current.length() < 8) {
            current = "00:" + current;
        }
        return current;
    }

}
