/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived checks
 * whether a task of this app is running, then takes the image path when the payload has an
 * "imageUrl" key and the text path otherwise. Both paths build a tap intent that opens the tablet
 * or phone main screen when the app is running and the splash screen otherwise, and both post
 * under notification id 0, so each new message replaces the one before. The image path posts the
 * notification first, then loads the picture into it through the main-thread handler and Picasso
 * instance set up in onCreate.
 */
package com.dorvanix.unicornradio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationService extends FirebaseMessagingService {

    private Handler handler;
    private Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are set here, before any message callback can use them.
        this.picasso = Picasso.with(this);
        // Bound to the main looper so the image load below runs on the main thread.
        this.handler = new Handler(getMainLooper());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Checks whether the app already has a running task, so the tap can open the main screen directly
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task; the loop below stops at the first task whose base
        // activity comes from this package.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean isRunngin = false;

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity.getPackageName().equals(getPackageName())) {
                isRunngin = true;
                break;
            }
        }

        // The choice depends only on whether the key exists. A present but empty "imageUrl" takes
        // the image path and then shows nothing at all.
        if (remoteMessage.getData().containsKey("imageUrl")) {
            displayImageNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("imageUrl"),isRunngin);
        } else {
            displayTextNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"),isRunngin);
        }
    }


    private void displayImageNotification(String title,final String imageUrl,boolean isRunngin) {

        if (!imageUrl.isEmpty()) {
            // For example, if the app is running on a phone, the tap opens PhoneMainActivity, and
            // if it is not running, SplashActivity. CLEAR_TOP with SINGLE_TOP reuses an existing
            // instance instead of stacking a new one.
            Intent intent = new Intent(this, isRunngin ? (Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class) : SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.image_push_notification_layout);

            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so a
            // tap always carries the latest target.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat
                    .Builder(this).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentTitle(title)
                    .setContent(remoteViews)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));


            final Notification notification = notificationBuilder.build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(0, notification);

            // Loads the image into the already shown notification on the main thread
            Runnable imageNotificationTask = new Runnable() {

                public void run() {
                    // The id 0 passed here matches the id used at notify, so Picasso updates the
                    // notification already on screen rather than posting a second one.
                    picasso.load(imageUrl).into(remoteViews, R.id.imageView8, 0, notification);
                }
            };

            this.handler.post(imageNotificationTask);
        }
    }

    private void displayTextNotification(String title, String message,boolean isRunngin) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        Intent intent = new Intent(this, isRunngin ? (Desing.isTabletDevice() ? TabletMainActivity.class : PhoneMainActivity.class) : SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this,0,intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setStyle(bigTextStyle).setContentTitle(title)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentText(message)
                .setColor(Color.TRANSPARENT);

        // The big text is the expanded view, while setContentText above supplies the collapsed
        // one-line text.
        bigTextStyle.bigText(message);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Notification notification = notificationBuilder.build();
        // The same id 0 as the image path, so a text message also overwrites a pending image
        // notification.
        notificationManager.notify(0, notification);

        Log.i("NotificationService", String.valueOf(message));
    }
}
