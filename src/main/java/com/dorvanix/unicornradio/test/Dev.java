package com.dorvanix.unicornradio.test;

import android.content.Context;
import android.content.Intent;

/**
 * Developer switch. When on, the splash opens TestFragmentActivity on one screen instead of
 * loading the app, and the playlist screens get debug taps.
 */
public class Dev {

    /**
     * Not final, so it is not inlined as a constant and can be changed at run time.
     */
    public static boolean isDeveloperMode = false;

    /**
     * One of the screen names TestFragmentActivity knows: "Event List Activity", "Event Detail
     * Fragment", "Playlist Fragment".
     */
    private static final String screenName = "Playlist Fragment";

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity.
     */
    public static void openTestActivity(Context context) {
        Intent intent = new Intent(context, TestFragmentActivity.class);
        intent.putExtra("screen_name", screenName);
        context.startActivity(intent);
    }
}
