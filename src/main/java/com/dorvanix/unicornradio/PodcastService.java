package com.dorvanix.unicornradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

/**
 * Plays one podcast mp3 with MediaPlayer.
 * Commands: action "PLAY_MP3" with the String extra "mp3" (the URL) starts it; "PAUSE_MP3" pauses
 * or resumes it. Stopping the service stops playback.
 * Broadcasts: BROADCAST_BUFFER with String "buffering" = "0" playing, "1" buffering, "2" stopped or
 * paused, "3" error; BROADCAST_SEEK_PROGRESS every second with String "counter" and "mediamax"
 * (milliseconds) and "song_ended" ("0"/"1"). It seeks on BROADCAST_SEEKBAR with int "seekpos"
 * (milliseconds).
 */
public class PodcastService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "PLAY_MP3";
    public static final String ACTION_PAUSE = "PAUSE_MP3";
    public static final String EXTRA_MP3 = "mp3";
    public static final String BROADCAST_BUFFER = "com.unicornradio.almasaaradio.PodcastService.broadcastbuffer";
    public static final String BROADCAST_SEEK_PROGRESS = "com.unicornradio.almasaaradio.seekprogress";
    public static final String BROADCAST_SEEKBAR = "com.unicornradio.almasaaradio.PodcastService.broadcastseekbar";

    /**
     * Shared with the podcast screen, which also resets them after an error.
     */
    public static boolean isPlaying = false;
    public static boolean isPause = false;
    public static String mp3Url = "";

    private MediaPlayer mediaPlayer;
    private boolean isPrepared = false;
    private final Handler handler = new Handler();

    private final Runnable seekProgressUpdater = new Runnable() {
        @Override
        public void run() {
            sendSeekProgress("0");
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.seekTo(intent.getIntExtra("seekpos", 0));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(seekReceiver, new IntentFilter(BROADCAST_SEEKBAR));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_PLAY)) {
                play(intent.getStringExtra(EXTRA_MP3));
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                togglePause();
            }
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        release();
        mp3Url = url;
        isPlaying = true;
        isPause = false;
        isPrepared = false;
        sendBuffer("1");
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void togglePause() {
        if (mediaPlayer == null || !isPrepared)
            return;
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
            handler.post(seekProgressUpdater);
            sendBuffer("0");
        } else {
            mediaPlayer.pause();
            isPause = true;
            handler.removeCallbacks(seekProgressUpdater);
            sendBuffer("2");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        mp.start();
        sendBuffer("0");
        handler.post(seekProgressUpdater);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(seekProgressUpdater);
        sendSeekProgress("1");
        isPlaying = false;
        isPause = false;
        sendBuffer("2");
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(seekProgressUpdater);
        isPlaying = false;
        isPause = false;
        sendBuffer("3");
        release();
        stopSelf();
        return true;
    }

    private void sendBuffer(String value) {
        Intent bufferIntent = new Intent(BROADCAST_BUFFER);
        bufferIntent.putExtra("buffering", value);
        sendBroadcast(bufferIntent);
    }

    private void sendSeekProgress(String songEnded) {
        if (mediaPlayer == null || !isPrepared)
            return;
        Intent seekIntent = new Intent(BROADCAST_SEEK_PROGRESS);
        seekIntent.putExtra("counter", String.valueOf(mediaPlayer.getCurrentPosition()));
        seekIntent.putExtra("mediamax", String.valueOf(mediaPlayer.getDuration()));
        seekIntent.putExtra("song_ended", songEnded);
        sendBroadcast(seekIntent);
    }

    private void release() {
        handler.removeCallbacks(seekProgressUpdater);
        if (mediaPlayer != null) {
            try {
                if (isPrepared && mediaPlayer.isPlaying())
                    mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
    }

    @Override
    public void onDestroy() {
        release();
        isPlaying = false;
        isPause = false;
        sendBuffer("2");
        try {
            unregisterReceiver(seekReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
