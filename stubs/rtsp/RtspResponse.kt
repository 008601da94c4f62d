// Stand-in for the RTSP library's response holder (status, headers, body).
package rtsp

class RtspResponse(@JvmField var a: Int, kind: Int) {
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
}
