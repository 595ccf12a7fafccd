/*
 * Turns notification button broadcasts into radio service commands. onReceive copies the image
 * URL, current song and radio subdomain extras into a new intent for NewRadioService and starts
 * the service with a stop action for STOP or a resume action for PLAY. Any other action, OPEN
 * included, starts nothing.
 */
package com.dorvanix.unicornradio.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvanix.unicornradio.NewRadioService;

public class NotificationPlayerReciever extends BroadcastReceiver {

    /*
* Constants that represent the action strings
*/
    public static final String PLAY = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.PLAY";
    public static final String OPEN = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.OPEN";
    public static final String STOP = "com.unicornradio.almasaaradio.assets.NotificationPlayerReciever.STOP";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The three extras are read before the action is checked, so both branches forward the
        // same values; a missing key becomes an empty string.
        String imageUrl = intent.getExtras().getString("imageUrl", "");
        String currentSong = intent.getExtras().getString("currentSong", "");
        String radioSubdomain = intent.getExtras().getString("radioSubdomain", "");

        // Actions are matched by exact string equality against the STOP and PLAY constants.
        if (intent.getAction().equals(STOP)) {
            Log.d("PlayerNotification", "Pause pressed");

            Intent stopIntent = new Intent(context, NewRadioService.class);
            stopIntent.putExtra("imageUrl", imageUrl);
            stopIntent.putExtra("currentSong", currentSong);
            stopIntent.putExtra("radioSubdomain", radioSubdomain);
            // The extras are passed on unchanged with the stop action, so the service receives the
            // same track details the broadcast carried.
            stopIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.STOP_RADIO");
            context.startService(stopIntent);
        } else if (intent.getAction().equals(PLAY)) {
            Log.d("PlayerNotification", "Play pressed");

            Intent startIntent = new Intent(context, NewRadioService.class);
            startIntent.putExtra("imageUrl", imageUrl);
            startIntent.putExtra("currentSong", currentSong);
            startIntent.putExtra("radioSubdomain", radioSubdomain);
            // Resume forwards the same extras as stop; only the action string differs.
            startIntent.setAction("com.unicornradio.almasaaradio.NewRadioService.action.RESUME_RADIO");
            context.startService(startIntent);
        }

    }
}
