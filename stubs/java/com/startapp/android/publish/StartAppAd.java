// Stand-in for StartApp's StartAppAd (StartApp SDK, not served on Maven Central): never shows an
// ad. The constructor does not touch the Context, since the app builds it in a field initializer
// before the activity is attached.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
