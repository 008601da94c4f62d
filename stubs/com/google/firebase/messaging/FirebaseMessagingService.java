// Stand-in for Firebase Cloud Messaging's service base class.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Handles one intent: a new token or a message. */
    public void handleIntent(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            onMessageReceived(intent);
        }
    }

    public void onNewToken(String token) {}

    public void onMessageReceived(Intent message) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
