// Stand-in for Firebase Auth's holder of the live federated-auth receiver.
package federated;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ReceiverRegistry {
    public static BroadcastReceiver receiver;

    public static void unregister(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered.
            }
            receiver = null;
        }
    }
}
