/*
 * Runs as a started service that owns the playback notification and turns taps on it back into
 * player commands. Display actions carry the track name, artist, art URL and icon as extras.
 * build_Notification fills two custom layouts from these extras and puts the service in the
 * foreground. Play, pause and close taps send a new intent to this same service, and
 * onStartCommand forwards each one to the PlaylistPlayerManager singleton. Album art arrives later
 * through Glide, which posts the notification again under the same id once each bitmap is ready.
 */
package com.dorvanix.unicornradio.playlist.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.playlist.PlaylistPlayerManager;

public class TrackNotification extends Service {

    /**
     * startForeground and both Glide NotificationTargets use this id, so art updates replace the
     * foreground notification instead of adding a second one.
     */
    public final static int NOTIFICATION_ID = 2;
    /**
     * The collapsed and expanded layouts for the current post. Each build_Notification call
     * replaces them, and setTitleAndTextInNotification writes into them.
     */
    RemoteViews customView;
    RemoteViews bigViews;
    /**
     * Stays null until the first display action and is kept after that. The icons, color and tap
     * target set at that moment stay for the life of the service.
     */
    private NotificationCompat.Builder builder;

    @Override
    public void onDestroy() {
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a null action, or an action not listed here does nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE":
                    PlaylistPlayerManager.getInstance().pauseFromNotification();
                    break;
                case "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY":
                    PlaylistPlayerManager.getInstance().resumeFromNotification();
                    break;
                case "com.dorvanix.dorvanix.RadioService.STOP_SELF":
                    PlaylistPlayerManager.getInstance().stopAllAndReset();
                    break;
                // The second argument is the action the play button sends when tapped. This
                // display variant makes the button resume playback, and the _PAUSE variant makes
                // it pause. The button image comes separately, from the icon extra.
                case "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY":
                    build_Notification(intent, "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PLAY");
                    break;
                case "com.dorvanix.dorvanix.RadioService.SERVICE_PLAYLIST_DISPLAY_PAUSE":
                    build_Notification(intent, "com.dorvanix.dorvanix.RadioService.SERVICE_TRACK_PAUSE");
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The builder is made once and reused; both RemoteViews are made anew for each post, so the
     * actions and bitmaps set on them do not pile up from one post to the next.
     */
    private void build_Notification(Intent intentData, String intentAction) {

        String title = intentData.getStringExtra("song_name");
        String artist_name = intentData.getStringExtra("artist_name");
        String art_cover_url = intentData.getStringExtra("song_file_url");
        int icon = intentData.getIntExtra("icon", android.R.drawable.ic_media_play);

        Class activity_file;
        Intent resultIntent;

        // The activity class is picked on every call, but resultIntent is only used when the
        // builder is first created. The tablet or phone choice made then is kept.
        if (Desing.isTabletDevice())
            activity_file = TabletMainActivity.class;
        else
            activity_file = PhoneMainActivity.class;
        resultIntent = new Intent(AppController.getInstance(), activity_file);
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity forward
        // and closes the activities above it, instead of starting another copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (builder == null) {
            PendingIntent resultPendingIntent = PendingIntent.getActivity(AppController.getInstance(), 0, resultIntent, PendingIntent.
                    FLAG_CANCEL_CURRENT);
            builder = new NotificationCompat.Builder(AppController.getInstance());

            //create the Notification according the screen desing
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(resultPendingIntent)
                    .setColor(Color.parseColor(Desing.getDesingColor("top_bar_color")));
        }
        // Both layouts are created before the text is set, so setTitleAndTextInNotification finds
        // them non-null.
        customView = new RemoteViews(AppController.getInstance().getPackageName(),
                R.layout.notification_layout_normal);
        bigViews = new RemoteViews(AppController.getInstance().getPackageName(),
                R.layout.notification_layout_expanded);
        builder.setCustomContentView(customView);
        builder.setCustomBigContentView(bigViews);

        //Set the data of track
        setTitleAndTextInNotification(title, artist_name);

        builder.setPriority(Notification.PRIORITY_LOW);
        // A play-button tap comes back to this service carrying intentAction. FLAG_UPDATE_CURRENT
        // reuses a matching PendingIntent if one exists and replaces its extras.
        Intent actionIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        actionIntent.setAction(intentAction);
        PendingIntent actionPendingIntent = PendingIntent.getService(AppController.getInstance(), 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        customView.setOnClickPendingIntent(R.id.status_bar_play, actionPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, actionPendingIntent);

        Bundle extras = new Bundle();
        extras.putString("title", title);
        builder.setExtras(extras);

        Notification notification = builder.build();

        // The close button sends STOP_SELF to this service, and onStartCommand answers it by
        // calling stopAllAndReset on the manager.
        Intent closeIntent = new Intent(AppController.getInstance(), TrackNotification.class);
        closeIntent.setAction("com.dorvanix.dorvanix.RadioService.STOP_SELF");
        PendingIntent closePendingIntent = PendingIntent.getService(AppController.getInstance(), 0, closeIntent, 0);
        customView.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);

        // The button image comes from the icon extra. If the extra is missing, the platform play
        // drawable is used.
        customView.setImageViewResource(R.id.status_bar_play, icon);
        bigViews.setImageViewResource(R.id.status_bar_play, icon);

        //setImage of Track
        if (art_cover_url != null && !art_cover_url.isEmpty()) {
            // Each NotificationTarget writes into a single RemoteViews, so each layout needs its
            // own target and the same URL is requested twice. The launcher icon shows while the
            // image loads and stays if the load fails.
            NotificationTarget notificationTargetSmall = new NotificationTarget(
                    AppController.getInstance(),
                    customView,
                    R.id.status_bar_album_art,
                    notification,
                    TrackNotification.NOTIFICATION_ID);
            Glide.with(AppController.getInstance()).
                    load(art_cover_url).
                    asBitmap().
                    placeholder(R.mipmap.ic_launcher).
                    error(R.mipmap.ic_launcher).
                    into(notificationTargetSmall);

            NotificationTarget notificationTargetBig = new NotificationTarget(
                    AppController.getInstance(),
                    bigViews,
                    R.id.status_bar_album_art,
                    notification,
                    TrackNotification.NOTIFICATION_ID);
            Glide.with(AppController.getInstance()).
                    load(art_cover_url).
                    asBitmap().
                    placeholder(R.mipmap.ic_launcher).
                    error(R.mipmap.ic_launcher).
                    into(notificationTargetBig);
        } else {
            // With no art URL the launcher icon is shown.
            customView.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
            bigViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
        }
        // This runs on every display action. Posting again under the same id replaces the content
        // of the current notification.
        startForeground(TrackNotification.NOTIFICATION_ID, notification);
    }

    //------------------------------------------------------------------------------------------------------------------
    //Notification Changes
    //------------------------------------------------------------------------------------------------------------------
    private void setTitleAndTextInNotification(String title, String artist) {
        // build_Notification always sets both views before calling, so this guard only matters for
        // other callers.
        if (customView != null && bigViews != null) {
            customView.setTextViewText(R.id.status_bar_track_name, title);
            bigViews.setTextViewText(R.id.status_bar_track_name, title);

            customView.setTextViewText(R.id.status_bar_artist_name, artist);
            bigViews.setTextViewText(R.id.status_bar_artist_name, artist);
        }
    }
}
