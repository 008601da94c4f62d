// Stand-in for the player library's video-size-changed event, decoder reuse evaluation and decoder counters.
package video

import common.VideoSize

/** The video-size-changed event (callback 25) carrying [size]. */
class VideoSizeChanged(@JvmField val size: VideoSize?) : analytics.EventAction(25, size)

/** Decoder reuse evaluation; type only. */
class DecoderReuseEvaluation

/** Decoder counters; type only. */
class DecoderCounters
