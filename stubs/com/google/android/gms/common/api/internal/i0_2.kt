// Stand-in for the RTSP library's response holder (status, headers, body).
package com.google.android.gms.common.api.internal

class i0_2(@JvmField var a: Int, kind: Int) {
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
}
