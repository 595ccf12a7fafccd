// Stand-in for Firebase's RemoteMessage (firebase-messaging, not served on Maven Central): a data
// message. The public constructor is not in the real API; it lets tests build a message.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
