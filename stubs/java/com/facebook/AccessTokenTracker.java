// Stand-in for the Facebook SDK's AccessTokenTracker (not used from Maven Central, see
// FacebookSdk): tracking starts when it is built and ends with stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        // Notifies even unchanged tokens, unlike the SDK.
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
