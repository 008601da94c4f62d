// Stand-in for Play services' holder of the dialog shown while Play services is updated.
package com.google.android.gms.common.api.internal;

public class m_2 {
    public Object a;
    public Object b;

    public m_2(Object dialog, Object callback) {
        a = dialog;
        b = callback;
    }
}
