// Stand-in for Play services' lifecycle helper state (the held failed connection and the API manager).
package com.google.android.gms.common.api.internal;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

public class n_2 {
    public AtomicReference b;
    public Manager f;

    public n_2(AtomicReference failure, Manager manager) {
        b = failure;
        f = manager;
    }

    /** The API manager; message 3 on its handler reconnects the pending APIs. */
    public static class Manager {
        public Handler F;

        public Manager(Handler handler) {
            F = handler;
        }
    }
}
