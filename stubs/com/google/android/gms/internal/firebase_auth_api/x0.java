// Stand-in for Firebase Auth's SMS code retrieval session.
package com.google.android.gms.internal.firebase_auth_api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class x0 {
    public final String d;
    public String e;
    /** Told (session info, code) when the session completes. */
    public final List<BiConsumer<String, String>> listeners = new ArrayList<>();

    public x0(String info) {
        d = info;
    }
}
