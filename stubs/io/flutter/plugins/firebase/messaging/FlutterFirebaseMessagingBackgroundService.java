// Stand-in for the Flutter Firebase Messaging plug-in's background service and its executor.
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FlutterFirebaseMessagingBackgroundService extends Service {
    /** Each enqueued work item as {intent, highPriority}. */
    public static final List<Object[]> enqueued = new ArrayList<>();
    public static final BackgroundExecutor flutterBackgroundExecutor = new BackgroundExecutor();

    public static void enqueueMessageProcessing(Context context, Intent intent, boolean highPriority) {
        enqueued.add(new Object[] {intent, highPriority});
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands each message to the background handler (kept in handled), then releases the waiting latch. */
    public static final class BackgroundExecutor {
        public final List<Intent> handled = new ArrayList<>();

        public synchronized void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
            handled.add(intent);
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
