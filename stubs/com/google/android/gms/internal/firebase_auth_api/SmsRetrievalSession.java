// Stand-in for Firebase Auth's SMS code retrieval session.
package com.google.android.gms.internal.firebase_auth_api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class SmsRetrievalSession {
    public final String sessionInfo;
    public String code;
    /** Told (session info, code) when the session completes. */
    public final List<BiConsumer<String, String>> listeners = new ArrayList<>();

    public SmsRetrievalSession(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
