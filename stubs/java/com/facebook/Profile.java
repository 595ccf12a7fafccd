// Stand-in for the Facebook SDK's Profile (not used from Maven Central, see FacebookSdk): the one
// local profile while signed in, null otherwise.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        // No ProfileTracker is notified here.
        currentProfile = profile;
    }
}
