// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served on Maven Central): the
// callbacks the app overrides, all no-ops here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
