// Stand-in for Play services' dialog callback, which points at the lifecycle helper state.
package com.google.android.gms.common.api.internal;

public class DialogCallback {
    public Object helper;

    public DialogCallback(Object helper) {
        this.helper = helper;
    }
}
