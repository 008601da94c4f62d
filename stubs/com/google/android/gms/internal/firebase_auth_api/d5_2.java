// Stand-in for Firebase Auth's string helpers.
package com.google.android.gms.internal.firebase_auth_api;

public class d5_2 {
    public static boolean q0(String s) {
        return s == null || s.isEmpty();
    }
}
