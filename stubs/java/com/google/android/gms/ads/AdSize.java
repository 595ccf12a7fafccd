// Stand-in for Google Mobile Ads' AdSize (play-services-ads, not served on Maven Central): only the
// SMART_BANNER constant the app passes to AdView.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
