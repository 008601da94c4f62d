// Stand-in for Play services' holder of the dialog shown while Play services is updated.
package com.google.android.gms.common.api.internal;

public class UpdateDialogHolder {
    public Object dialog;
    public Object callback;

    public UpdateDialogHolder(Object dialog, Object callback) {
        this.dialog = dialog;
        this.callback = callback;
    }
}
