/*
 * Plays one video stream, either locally in an ExoMedia EMVideoView or on a Cast receiver, and
 * moves playback between the two when a cast session starts or ends. The URL and content type come
 * from intent extras, or, when there are none, from the "video_address" field of the JSON that
 * Contact returns, with an HLS content type. The play and pause buttons, the seek bar and the
 * everyTimeRunnable tick loop send each action to the current session's remote media client if
 * there is one, and to the local view otherwise. The session listener passes the local position to
 * prepareMediaCast when a session starts, and stores the receiver position in resumePosition and
 * resumeFromCast when it ends, so onPrepared can continue locally from there. Listeners and the
 * schedule timer are registered in onResume and removed in onPause; onDestroy releases the rest.
 */
package com.dorvanix.unicornradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.dorvanix.unicornradio.assets.Artist;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.dataclass.Contact;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the video view, the buttons, the seek bar, touches and
 * remote media status, so every callback arrives on this instance and shares its fields.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener, OnBufferUpdateListener, OnPreparedListener, OnCompletionListener, OnSeekCompletionListener, OnErrorListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RemoteMediaClient.Listener {

    EMVideoView emVideoView;
    MediaRouteButton mediaRouteButton;
    ImageView videoImageView;
    TextView videoTextView;
    ImageButton pauseImageButton, playImageButton;
    String videoUrl;
    SeekBar durationSeekBar;
    TextView durationTextView;
    ProgressDialog progressDialog;
    AlertDialog dialog;
    boolean isPlaying = false, isPause = false;
    /**
     * MIME type given to the Cast receiver; it stays null only when the JSON read in onCreate
     * fails.
     */
    String contentType;
    LinearLayout videoDetailsLinearLayout;
    CastContext castContext;
    SessionManager sessionManager;
    /**
     * resumePosition and resumeFromCast are set together in onSessionEnding and used once in
     * onPrepared, which clears the flag.
     */
    int resumePosition;
    boolean resumeFromCast = false, isRemoteMediaClientRegistered = false;
    /**
     * Non-null only between startTimer and stopTimer; startTimer checks for null, so at most one
     * timer runs at a time.
     */
    Timer timer;
    VideoTimerTask videoTimerTask;

    /**
     * Created during construction on the main thread, so the posted runnable runs there and may
     * touch views.
     */
    final Handler contentProgressHandler = new Handler();
    /**
     * A single instance is kept so that onPause removes the same listener object that onResume
     * added.
     */
    final SessionManagerListenerImplementation sessionManagerListenerImplementation = new SessionManagerListenerImplementation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_layout);

        PlaylistPlayerManager.getInstance().stopAllAndReset();

        videoDetailsLinearLayout = (LinearLayout) findViewById(R.id.videoDetailsLinearLayout);
        videoImageView = (ImageView) findViewById(R.id.videoImageView);
        videoTextView = (TextView) findViewById(R.id.videoTextView);

        emVideoView = (EMVideoView) findViewById(R.id.liveStudioVideoView);
        playImageButton = (ImageButton) findViewById(R.id.playImageButton);
        pauseImageButton = (ImageButton) findViewById(R.id.pauseImageButton);
        durationSeekBar = (SeekBar) findViewById(R.id.durationSeekBar);
        durationTextView = (TextView) findViewById(R.id.durationTextView);
        emVideoView.setOnBufferUpdateListener(this);
        emVideoView.setOnPreparedListener(this);
        emVideoView.setOnCompletionListener(this);
        emVideoView.setOnSeekCompletionListener(this);
        emVideoView.setOnErrorListener(this);
        emVideoView.setOnTouchListener(this);

        // Starting from "" keeps videoUrl non-null for Uri.parse even when the JSON lookup throws.
        videoUrl = "";
        if (getIntent().getExtras() == null) {
            try {
                // Without extras, the URL is read from the JSON; if getString throws, the
                // assignment to contentType below is skipped and it stays null.
                videoUrl = Contact.getJsonObject(Contact.getPreference()).getString("video_address");
                contentType = "application/x-mpegurl";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With extras, a missing "url" gives "" and a missing "contentType" gives the HLS
            // type.
            videoUrl = getIntent().getExtras().getString("url", "");
            contentType = getIntent().getExtras().getString("contentType", "application/x-mpegurl");
        }

        playImageButton.setOnClickListener(this);
        pauseImageButton.setOnClickListener(this);
        durationSeekBar.setOnSeekBarChangeListener(this);

        // Only an intent whose "vod" extra is true shows its "name" and "image" extras; every
        // other case falls back to Desing.logoBanner().
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("vod", false)) {
            videoTextView.setText(getIntent().getExtras().getString("name"));
            if (!getIntent().getExtras().getString("image").isEmpty()) {
                String imageUrl = getIntent().getExtras().getString("image");
                Picasso.with(this).load(imageUrl).into(videoImageView);
            } else {
                Desing.logoBanner();
            }
        } else {
            Desing.logoBanner();
        }

        castContext = CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();

        mediaRouteButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
        // Connects the route button to the shared CastContext, so picking a device starts the
        // session that SessionManagerListenerImplementation reacts to.
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the tick loop, which reschedules itself until it is removed.
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both dialogs before the window goes away avoids leaking it; the timer, the
        // tick loop, the remote listener and the player are all released here as well.
        hidePD();
        hideDialog();
        stopTimer();
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        if (sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().getRemoteMediaClient() != null)
            sessionManager.getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        if (emVideoView != null)
            emVideoView.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Has an effect only when the intent carries a "position" extra.
        startTimer();
        castContext.addCastStateListener(castStateListener);
        if (sessionManager != null) {
            sessionManager.addSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
        }
        // While connected to a receiver the local player is left idle. Otherwise a first resume
        // sets the URI, which starts preparation and ends in onPrepared, and later resumes simply
        // restart the prepared player.
        if (sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().isConnected()) {
            Log.d("CastSession", "cast is connected");
        } else {
            if (!emVideoView.isPlaying()) {
                if (emVideoView.getVideoUri() == null) {
                    emVideoView.setVideoURI(Uri.parse(videoUrl));
                    showPD(getString(R.string.loading));
                } else
                    emVideoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        castContext.removeCastStateListener(castStateListener);
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(sessionManagerListenerImplementation, CastSession.class);
        }
        // Only the local player is paused; a cast stream keeps playing on the receiver.
        if (emVideoView.isPlaying())
            emVideoView.pause();
    }

    /**
     * A new dialog is made only when none is showing, so repeated BUFFERING statuses never stack
     * dialogs; it can't be cancelled by the user and only hidePD closes it.
     */
    public void showPD(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    public void hidePD() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Clearing the field lets the next showPD create a fresh dialog.
        progressDialog = null;
    }

    /**
     * Shown once until hideDialog runs; its OK button calls onBackPressed and so leaves the
     * screen.
     */
    public void showDialog(String message) {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onBackPressed();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pauseImageButton:
                pause();
                break;
            case R.id.playImageButton:
                play();
                break;
        }
    }

    /**
     * When a remote client exists but has nothing loaded, the stream is loaded from position 0
     * with the intent image or the banner. If something is loaded, the receiver resumes it.
     * Without a session the local view is prepared or restarted, as in onResume.
     */
    private void play() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo() == null) {
                String imageUrl = "";
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }
                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }
                prepareMediaCast(videoUrl, contentType, imageUrl, 0);
            } else {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
            }
        } else {
            if (emVideoView.getVideoUri() == null) {
                emVideoView.setVideoURI(Uri.parse(videoUrl));
                showPD(getString(R.string.loading));
            } else
                emVideoView.start();
        }
        // The button swap and the tick loop start at once, before the player confirms it is
        // playing.
        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);
        contentProgressHandler.post(everyTimeRunnable);
    }

    /**
     * Sent to the same target play() would choose; removing the runnable freezes the time label
     * and the seek bar at their last values.
     */
    private void pause() {
        if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().pause();
        } else {
            emVideoView.pause();
        }
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
        playImageButton.setVisibility(View.VISIBLE);
        pauseImageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The first schedule fetch runs 1000 ms after the start, then every 6 * 10 * 1000 = 60000 ms,
     * once a minute, with the intent's "position" value.
     */
    private void startTimer() {
        if (this.timer == null && getIntent().getExtras() != null && getIntent().hasExtra("position")) {
            this.timer = new Timer();
            this.videoTimerTask = new VideoTimerTask(getIntent().getIntExtra("position", 0));
            this.timer.schedule(this.videoTimerTask, 1 * 1000, 6 * 10 * 1000);
        }
    }

    /**
     * A cancelled java.util.Timer can't be scheduled again, so both fields are cleared and the
     * next onResume builds new ones.
     */
    private void stopTimer() {
        if (this.timer != null) {
            if (this.videoTimerTask != null) {
                this.videoTimerTask.cancel();
                this.videoTimerTask = null;
            }
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {

    }

    /**
     * Runs after setVideoURI finishes preparing, either from onResume or play(), or from
     * onSessionEnding when coming back from a cast.
     */
    @Override
    public void onPrepared() {
        hidePD();
        if (resumeFromCast) {
            emVideoView.start();
            // The seek comes after start and uses the receiver position saved in onSessionEnding;
            // clearing the flag makes ordinary later preparations start from the beginning.
            emVideoView.seekTo(resumePosition);
            resumeFromCast = false;
        } else {
            emVideoView.start();
        }
        playImageButton.setVisibility(View.INVISIBLE);
        pauseImageButton.setVisibility(View.VISIBLE);
        contentProgressHandler.post(everyTimeRunnable);

        // A duration of -1 disables seeking; any other value becomes the seek bar maximum, so
        // progress uses the same units as getCurrentPosition, which stringForTime treats as
        // milliseconds.
        if (emVideoView.getDuration() == -1) {
            durationSeekBar.setEnabled(false);
        } else {
            durationSeekBar.setEnabled(true);
            durationSeekBar.setMax(emVideoView.getDuration());
        }
        Log.d("VideoActivity", "duration: " + emVideoView.getDuration());
    }

    @Override
    public void onCompletion() {
        contentProgressHandler.removeCallbacks(everyTimeRunnable);
    }

    /**
     * Re-enables the controls and restarts the tick loop once a seek lands.
     */
    @Override
    public void onSeekComplete() {
        Log.e(VideoActivity.class.getSimpleName(), "onSeekComplete");
        durationSeekBar.setEnabled(true);
        pauseImageButton.setEnabled(true);
        playImageButton.setEnabled(true);
        hidePD();
        contentProgressHandler.post(everyTimeRunnable);
    }

    /**
     * Playback errors become a dialog whose OK button leaves the screen.
     */
    @Override
    public boolean onError() {
        showDialog("Invalid Stream");
        return true;
    }

    /**
     * A press toggles the details panel and a release fires performClick. Returning true consumes
     * every event, so the video view's own touch handling never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoDetailsLinearLayout.isShown()) {
                videoDetailsLinearLayout.setVisibility(View.INVISIBLE);
            } else {
                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }

        return true;
    }

    // Refreshes the elapsed/total time label and the seek bar once per second
    private Runnable everyTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before any work is done, so the loop keeps going while
            // nothing plays; only removeCallbacks stops it.
            int timeInterval = 1 * 1000;

            contentProgressHandler.postDelayed(everyTimeRunnable,
                    timeInterval);
            if (emVideoView.isPlaying()) {
                // A position of 0 leaves the label unchanged, which keeps "00:00" from showing
                // while playback starts.
                if (emVideoView.getCurrentPosition() == 0) {
                } else {
                    if (emVideoView.getDuration() == -1) {
                        // With a duration of -1 the total shows as "00:00" and the seek bar is not
                        // moved, matching its disabled state from onPrepared.
                        durationTextView.setText(String.format("%s/00:00", stringForTime(emVideoView.getCurrentPosition())));
                    } else {
                        durationTextView.setText(String.format("%s/%s", stringForTime(emVideoView.getCurrentPosition()),
                                stringForTime(emVideoView.getDuration())));
                        durationSeekBar.setProgress(emVideoView.getCurrentPosition());
                    }
                }
            } else {
                // When the local view isn't playing, the label follows the receiver instead, using
                // its approximate position and stream duration in milliseconds cast to int.
                if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                    int castPosition = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getApproximateStreamPosition();
                    int castDuration = (int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration();

                    durationTextView.setText(String.format("%s/%s", stringForTime(castPosition), stringForTime(castDuration)));
                    durationSeekBar.setProgress(castPosition);
                }
            }
        }

        // Formats milliseconds, for example 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s,
        // so "1:02:05", while 125000 ms gives "02:05". Hours never wrap, so 90000 s prints as
        // "25:00:00".
        private String stringForTime(int timeMs) {
            final int totalSeconds = timeMs / 1000;

            final int seconds = totalSeconds % 60;
            final int minutes = (totalSeconds / 60) % 60;
            final int hours = totalSeconds / 3600;

            if (hours > 0) {
                return String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else {
                return String.format("%02d:%02d", minutes, seconds);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tick loop's setProgress calls arrive with fromUser false, so only drags seek. Each
        // drag step seeks the local view if it is playing, or else the receiver if it is playing;
        // while both are paused, dragging seeks nothing.
        if (fromUser) {
            if (emVideoView.isPlaying()) {
                emVideoView.seekTo(progress);
            } else if (castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying()) {
                castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().seek(progress);
            }
            Log.e(VideoActivity.class.getSimpleName(), "onProgressChanged");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(VideoActivity.class.getSimpleName(), "onStopTrackingTouch");
    }

    /**
     * Runs on the Timer's background thread and starts a ScheduleAsyncTask for the stored
     * position; the view updates happen in onPostExecute, which AsyncTask runs on the main thread.
     */
    private class VideoTimerTask extends TimerTask {
        int position;

        public VideoTimerTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            new ScheduleAsyncTask() {
                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    try {
                        if (jsonObject != null) {
                            Log.w("Timer", "scheduleAsyncTask onPostExecute");
                            Artist.saveCurrentSongInPrefernce(jsonObject.toString());
                            if (jsonObject.getBoolean("is_schedule")) {
                                videoTextView.setText(jsonObject.getString("title"));
                                String imageUrl = jsonObject.getString("sch_thumb_150");
                                if (imageUrl.isEmpty()) {
                                    imageUrl = jsonObject.getString("sch_image");
                                }
                                if (!imageUrl.isEmpty()) {
                                    Picasso.with(VideoActivity.this).load(imageUrl).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(videoImageView);
                                } else {
                                    videoImageView.setImageResource(R.mipmap.ic_launcher);
                                }
                                videoImageView.setVisibility(View.VISIBLE);
                                videoTextView.setVisibility(View.VISIBLE);
                                videoDetailsLinearLayout.setVisibility(View.VISIBLE);
                            } else {
                                videoImageView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                                videoTextView.setVisibility(View.GONE);
                            }
                        } else {
                            Log.w("Timer", "scheduleAsyncTask onPostExecute null");
                            videoImageView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                            videoTextView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute(position);
        }
    }

    /**
     * Only onSessionStarted and onSessionEnding change playback; the other callbacks just log.
     */
    private class SessionManagerListenerImplementation implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d("CastSession", "onSessionStarting");
        }

        /**
         * Moves local playback to the receiver at the same position, for example 95000 ms plays on
         * from 01:35. If the local view was not playing, nothing is loaded and play() later loads
         * from 0.
         */
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d("CastSession", "onSessionStarted");
            if (emVideoView.isPlaying()) {
                int startPosition = emVideoView.getCurrentPosition();
                int totalDuration = emVideoView.getDuration();
                emVideoView.stopPlayback();
                contentProgressHandler.removeCallbacks(everyTimeRunnable);

                String imageUrl = "";
                if (getIntent().getExtras() != null && getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
                }
                if (imageUrl.isEmpty()) {
                    imageUrl = Desing.logoBanner();
                }
                prepareMediaCast(videoUrl, contentType, imageUrl, startPosition);
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            Log.d("CastSession", "onSessionStartFailed");
        }

        /**
         * Acts only while the receiver is playing. It saves the receiver position, stops it,
         * unregisters this listener and the tick loop, then sets the local URI so that onPrepared
         * resumes at resumePosition.
         */
        @Override
        public void onSessionEnding(CastSession session) {
            Log.d("CastSession", "onSessionEnding");
            if (session.getRemoteMediaClient() != null && session.getRemoteMediaClient().isPlaying()) {
                resumePosition = (int) session.getRemoteMediaClient().getApproximateStreamPosition();
                session.getRemoteMediaClient().stop();
                session.getRemoteMediaClient().removeListener(VideoActivity.this);
                contentProgressHandler.removeCallbacks(everyTimeRunnable);

                resumeFromCast = true;
                emVideoView.setVideoURI(Uri.parse(videoUrl));
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d("CastSession", "onSessionEnded");
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            Log.d("CastSession", "onSessionResuming");
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            Log.d("CastSession", "onSessionResumed");
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            Log.d("CastSession", "onSessionResumeFailed");
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            Log.d("CastSession", "onSessionSuspended");
        }
    }

    /**
     * Requires the session manager to hold a current cast session with a remote media client. The
     * title is whatever videoTextView shows at call time, the subtitle is the app name, and the
     * stream is sent as buffered with the given content type.
     */
    public void prepareMediaCast(String url, String contentType, String imageUrl, int position) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoTextView.getText().toString());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, getString(R.string.app_name));
        mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setContentType(contentType)
                .build();

        // This activity listens to receiver status. onStatusUpdated drives the controls and the
        // loading dialog while casting. It is removed before it is added so repeated loads never
        // register it twice.
        sessionManager.getCurrentCastSession().getRemoteMediaClient().removeListener(this);
        sessionManager.getCurrentCastSession().getRemoteMediaClient().addListener(this);

        // Loads with autoplay at position in milliseconds; the receiver's progress then comes back
        // through onStatusUpdated.
        sessionManager.getCurrentCastSession().getRemoteMediaClient().load(mediaInfo, true, position);
    }

    /**
     * The route button is visible in every cast state except NO_DEVICES_AVAILABLE; the listener is
     * only registered between onResume and onPause.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int castState) {
            if (castState != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            } else {
                mediaRouteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reads the state and idle reason from the current session. Any exception, for example when
     * the session is gone, is caught and ignored, so that update changes nothing.
     */
    @Override
    public void onStatusUpdated() {
        try {
            int castState = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getPlayerState();
            int idleReason = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getIdleReason();
            switch (castState) {
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    Log.e("CastSession", "PLAYER_STATE_UNKNOWN");
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    Log.e("CastSession", "PLAYER_STATE_IDLE");
                    // Of the idle reasons, only IDLE_REASON_ERROR affects the UI, through a dialog
                    // that leaves the screen when confirmed.
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_NONE:
                            Log.e("CastSession", "IDLE_REASON_NONE");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            Log.e("CastSession", "IDLE_REASON_FINISHED");
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            Log.e("CastSession", "IDLE_REASON_CANCELED");
                            break;
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Log.e("CastSession", "IDLE_REASON_INTERRUPTED");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            Log.e("CastSession", "IDLE_REASON_ERROR");
                            showDialog("Chromecast unable to cast stream");
                            break;
                    }
                    break;
                // Playing hides the loading dialog, starts the tick loop and sets the seek bar
                // maximum from the receiver's stream duration, so drags send receiver positions.
                case MediaStatus.PLAYER_STATE_PLAYING:
                    hidePD();
                    Log.e("CastSession", "PLAYER_STATE_PLAYING");
                    contentProgressHandler.post(everyTimeRunnable);
                    durationSeekBar.setMax((int) castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getStreamDuration());
                    playImageButton.setVisibility(View.INVISIBLE);
                    pauseImageButton.setVisibility(View.VISIBLE);
                    break;
                // Paused stops the tick loop and shows the play button, mirroring pause().
                case MediaStatus.PLAYER_STATE_PAUSED:
                    Log.e("CastSession", "PLAYER_STATE_PAUSED");
                    contentProgressHandler.removeCallbacks(everyTimeRunnable);
                    playImageButton.setVisibility(View.VISIBLE);
                    pauseImageButton.setVisibility(View.INVISIBLE);
                    break;
                // Buffering shows the loading dialog, which the next PLAYING status hides.
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    showPD("Casting...");
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }
}
