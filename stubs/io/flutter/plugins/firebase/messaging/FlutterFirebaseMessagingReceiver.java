// Stand-in for the Flutter Firebase Messaging plug-in's broadcast receiver.
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bridge.DispatchRunnable;
import app.bridge.PushMessage;

public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the plug-in, null extras are not rejected.
        new DispatchRunnable(new PushMessage(intent.getExtras()), context, goAsync(), 4).run();
    }
}
