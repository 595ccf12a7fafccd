// Stand-in for the Facebook SDK's FacebookSdk (facebook-android-sdk needs resources and the
// unserved customtabs, so it is not used): nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
