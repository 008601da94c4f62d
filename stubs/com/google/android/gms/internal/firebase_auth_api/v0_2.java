// Stand-in for Firebase Auth's registry of SMS code retrieval sessions.
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

public class v0_2 {
    public static final Pattern d = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    public static final Logger e = new Logger("SmsRetrieverHelper");
    public final Map<String, x0> c = new HashMap<>();

    /** Completes the session under key once it has both its info and its code: tells its listeners and drops it. */
    public static void e(v0_2 retriever, String key) {
        x0 session = retriever.c.get(key);
        if (session == null || d5_2.q0(session.d) || d5_2.q0(session.e)) {
            return;
        }
        for (BiConsumer<String, String> listener : session.listeners) {
            listener.accept(session.d, session.e);
        }
        retriever.c.remove(key);
    }
}
