// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging, not served on Maven
// Central): a plain Service that is not bindable; nothing delivers messages, so
// onMessageReceived runs only when a caller invokes it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
