/*
 * Turns a push message bundle into a status-bar notification. sendNotification picks the image
 * layout when the "imageUrl" extra is non-empty and the plain big-text form otherwise; both send a
 * tap to a browser view of "linkUrl" or, when that is empty, to an app screen chosen by
 * createAppIntent. Before posting, each path cancels all of the app's notifications and posts
 * under id 0 with auto-cancel, lights, sound and vibration, so only the latest message shows. The
 * image path posts first and then has Picasso fill in the picture on the main thread.
 */
package com.dorvanix.unicornradio.assets;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorvanix.unicornradio.PhoneMainActivity;
import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.SplashActivity;
import com.dorvanix.unicornradio.TabletMainActivity;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GCMIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;

    public GCMIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GCM";

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getExtras();
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        // A missing and an empty imageUrl both read as an empty string here, so either counts as a
        // text message.
        if (!extras.getString("imageUrl", "").isEmpty()){
            //  image push notification
            displayImagePushNotification(extras);
        }
        else{
            displayTextNotification(extras);
        }
    }

    @SuppressLint("NewApi")
    private void displayTextNotification(Bundle extras) {
        Intent intent;
        if (extras.getString("linkUrl", "").isEmpty()) {
            // open app.
            intent = createAppIntent();
        } else {
            // open link
            intent = createUrlIntent(extras.getString("linkUrl", ""));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras, so a tap carries the latest intent's data.
        PendingIntent contentIntent = PendingIntent.getActivity(GCMIntentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();

        Notification notification;

        // Below Jelly Bean the compat builder is used, and its second setContentTitle replaces the
        // app name, so there the title is the message itself; from Jelly Bean on the title is the
        // app name and the message is the content text.
        if(DeviceUtils.isOSUnderSDK(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(extras.getString("message","")))
                    .setContentTitle(extras.getString("message",""));
            mBuilder.setContentIntent(contentIntent);
            notification = mBuilder.build();
        }else {
            Notification.Builder mBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(extras.getString("message",""))).setContentText(extras.getString("message",""));
            mBuilder.setContentIntent(contentIntent);
            notification = mBuilder.build();
        }

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        //Cancel all the previous messages in drawer
        mNotificationManager.cancelAll();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags= notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Id 0 is also the id used by the image path, so a text message and an image message
        // replace each other.
        mNotificationManager.notify(0, notification);
    }


    private void displayImagePushNotification(final Bundle extras) {
        Intent intent;
        if (extras.getString("linkUrl", "").isEmpty()) {
            // open app.
            intent = createAppIntent();
        } else {
            // open link
            intent = createUrlIntent(extras.getString("linkUrl", ""));
        }

        // image push notification
        final RemoteViews notificationView;
        // This layout holds the R.id.imageView8 slot that Picasso fills after the notification is
        // shown.
        notificationView = new RemoteViews(getPackageName(),
                                           R.layout.image_push_notification_layout);

        Notification.Builder notificationBarBuilder = new Notification.Builder(GCMIntentService.this)
                                                              .setSmallIcon(R.mipmap.ic_launcher)
                                                              .setContentTitle(extras.getString("message", ""))
                                                              .setContent(notificationView);
        PendingIntent contentIntent = PendingIntent.getActivity(GCMIntentService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBarBuilder.setContentIntent(contentIntent);

        final Notification pushNotification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            // Builder.build() exists only from Jelly Bean on, so older versions use
            // getNotification().
            pushNotification = notificationBarBuilder.getNotification();
        }
        else {
            pushNotification = notificationBarBuilder.build();
        }

        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        //Cancel all the previous messages in drawer
        mNotificationManager.cancelAll();
        pushNotification.flags= pushNotification.flags | Notification.FLAG_AUTO_CANCEL;
        pushNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        pushNotification.defaults |= Notification.DEFAULT_SOUND;
        pushNotification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(0, pushNotification);

        // Load the image into the posted notification on the main thread.
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Picasso needs into to be called on the main thread, hence the post to the main
                // looper; once the image loads it is set into imageView8 and the notification is
                // re-posted under id 0, so the entry already shown is updated rather than
                // duplicated.
                Picasso.with(GCMIntentService.this).load(extras.getString("imageUrl", ""))
                        .into(notificationView, R.id.imageView8, 0, pushNotification);
            }
        };
        mainHandler.post(myRunnable);
    }

    private Intent createUrlIntent(String url) {
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    private Intent createAppIntent() {
        Intent notificationIntent;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Looks for a running task whose base activity belongs to this package; that alone decides
        // between a fresh launch through the splash screen and returning to the main screen.
        List< ActivityManager.RunningTaskInfo > appTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean appIsRunning = false;
        for(ActivityManager.RunningTaskInfo task : appTasks)
        {
            if(task.baseActivity.getPackageName().equals(getPackageName()))
            {
                appIsRunning = true;
                break;

            }
        }
        if (!appIsRunning){ // App is not running right now. open it
            notificationIntent = new Intent(this, SplashActivity.class);
        }
        else if(Desing.isTabletDevice())//Tablet
        {
            notificationIntent = new Intent(this, TabletMainActivity.class);
        }
        else
        {
            notificationIntent = new Intent(this, PhoneMainActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
        // front, finishing activities above it, and hands it the intent instead of creating a
        // second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return notificationIntent;
    }
}
