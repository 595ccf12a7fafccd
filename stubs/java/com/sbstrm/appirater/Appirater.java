// Stand-in for Appirater (com.sbstrm.appirater, published only as source to copy, not on Maven
// Central): the rate-this-app prompt is never shown, so the listener is never called.
package com.sbstrm.appirater;

import android.content.Context;

public class Appirater {

    public interface RatingButtonListener {

        void onRate();

        void onLater();

        void onDeclined();
    }

    public static void appLaunched(Context context, RatingButtonListener listener) {
    }
}
