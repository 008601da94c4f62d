// Stand-in for Firebase Auth's string helpers.
package com.google.android.gms.internal.firebase_auth_api;

public class Strings {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
