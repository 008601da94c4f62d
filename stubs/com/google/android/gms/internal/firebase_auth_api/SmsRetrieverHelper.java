// Stand-in for Firebase Auth's registry of SMS code retrieval sessions.
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

public class SmsRetrieverHelper {
    public static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    public static final Logger LOGGER = new Logger("SmsRetrieverHelper");
    public final Map<String, SmsRetrievalSession> sessions = new HashMap<>();

    /** Completes the session under key once it has both its info and its code: tells its listeners and drops it. */
    public static void completeSession(SmsRetrieverHelper retriever, String key) {
        SmsRetrievalSession session = retriever.sessions.get(key);
        if (session == null || Strings.isNullOrEmpty(session.sessionInfo) || Strings.isNullOrEmpty(session.code)) {
            return;
        }
        for (BiConsumer<String, String> listener : session.listeners) {
            listener.accept(session.sessionInfo, session.code);
        }
        retriever.sessions.remove(key);
    }
}
