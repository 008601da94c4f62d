// Stand-in for Firebase Cloud Messaging's client (its context, task scheduling and sync start).
package com.google.firebase.messaging;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.bridge.SyncTask;

public class FirebaseMessaging {
    /** One daemon thread runs every scheduled task in order. */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Firebase-Messaging-Topics-Io");
        thread.setDaemon(true);
        return thread;
    });

    public final Context context;
    public SyncTask sync;

    public FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static void enqueueTaskWithDelaySeconds(Runnable task, long delaySeconds) {
        executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
    }

    /** Starts a sync now; the last one started stays in sync. */
    public void startSyncIfNecessary() {
        sync = new SyncTask(this);
        enqueueTaskWithDelaySeconds(sync, 0);
    }
}
