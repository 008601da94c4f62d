// Stand-in for the player library's video renderer, which reports video sizes to [sizeListener].
package video

import common.VideoSize

class VideoRenderer(@JvmField val sizeListener: SizeListener)

fun interface SizeListener {
    fun onVideoSizeChanged(size: VideoSize?)
}
