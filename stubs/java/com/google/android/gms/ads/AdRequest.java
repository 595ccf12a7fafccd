// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served on Maven Central): only
// the Builder the app uses. ERROR_CODE_NO_FILL is the real value the stand-in ad views report.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
