// Stand-in for the player library's HLS media period and its sample streams.
package hls

import source.TrackGroups

/** Prepares once every stream has reported; [trackGroups] then holds all of theirs. */
class StreamPeriod(val callback: Callback, vararg val streams: Stream) {
    interface Callback {
        fun onPrepared(period: StreamPeriod)
        fun onContinueRequested(period: StreamPeriod)
    }

    /** A sample stream; its track groups are set when it has prepared. */
    class Stream {
        lateinit var trackGroups: TrackGroups

        fun assertPrepared() = check(::trackGroups.isInitialized)
    }

    var pendingPrepareCount = streams.size
    var trackGroups = TrackGroups()
}
