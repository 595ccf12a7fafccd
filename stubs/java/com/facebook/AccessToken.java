// Stand-in for the Facebook SDK's AccessToken (not used from Maven Central, see FacebookSdk): the
// current token of the one local profile, null until the stand-in LoginButton signs in and again
// after LoginManager.logOut(). It is kept per process. Changing it tells every tracking
// AccessTokenTracker at once.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
    }

    public boolean isExpired() {
        // Always false; the SDK checks the expiry date.
        return false;
    }
}
