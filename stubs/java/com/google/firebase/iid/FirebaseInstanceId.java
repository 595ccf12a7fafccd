// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not served on Maven Central): the token
// is a random UUID made once per process and kept in a static field (the app never hands Firebase
// a Context, so it is not stored per install).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
