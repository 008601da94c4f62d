// Stand-in for Play services' lifecycle helper state (the held failed connection and the API manager).
package com.google.android.gms.common.api.internal;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

public class LifecycleHelper {
    public AtomicReference failedConnection;
    public Manager apiManager;

    public LifecycleHelper(AtomicReference failedConnection, Manager apiManager) {
        this.failedConnection = failedConnection;
        this.apiManager = apiManager;
    }

    /** The API manager; message 3 on its handler reconnects the pending APIs. */
    public static class Manager {
        public Handler handler;

        public Manager(Handler handler) {
            this.handler = handler;
        }
    }
}
