// Stand-in for the player library's RTSP playback exception.
package rtsp

import java.io.IOException

open class RtspPlaybackException : IOException {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
}
