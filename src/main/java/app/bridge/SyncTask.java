/*
 * A runnable sync step that counts its runs. When the active network is missing or not connected,
 * it registers a receiver that carries the step itself as payload, so the step can run again once
 * connectivity returns. When connected, it does nothing beyond counting.
 */
package app.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.FirebaseMessaging;

/** One sync step of the messaging client. Offline, it waits for connectivity through a kind-0 receiver. */
public final class SyncTask implements Runnable {
    public final FirebaseMessaging messaging;
    /**
     * Incremented at the start of every run, whether online or not.
     */
    public int runs;

    public SyncTask(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }

    public boolean hasConnectivity() {
        NetworkInfo info = ((ConnectivityManager) messaging.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    @Override
    public void run() {
        runs++;
        if (!hasConnectivity()) {
            AuthBroadcastReceiver receiver = new AuthBroadcastReceiver();
            receiver.payload = this;
            receiver.register();
        }
    }
}
