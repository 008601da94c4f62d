// Stand-in for the RTSP library's response holder (status, headers, body).
package rtsp

class RtspResponse(@JvmField var status: Int, kind: Int) {
    @JvmField var headers: Any? = null
    @JvmField var messageBody: Any? = null
}
