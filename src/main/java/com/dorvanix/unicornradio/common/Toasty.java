package com.dorvanix.unicornradio.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvanix.unicornradio.assets.AppController;

/**
 * Short toasts. They are posted to the main thread, so they may be called from any thread.
 */
public class Toasty {

    public static void showToast(final String message) {
        // Posting to the main looper is what lets callers on background threads show a toast. The
        // application context outlives any screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Not posted like showToast, so it must be called on the main thread.
     */
    public static void someThingWentWrong(Context context) {
        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
    }
}
