// Stand-in for Play services' dialog callback, which points at the lifecycle helper state.
package com.google.android.gms.common.api.internal;

public class e0_2 {
    public Object c;

    public e0_2(Object state) {
        c = state;
    }
}
