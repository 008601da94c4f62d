// Stand-in for the player library's media-metrics reporter.
package analytics

import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackSession
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent

/** Keeps every event it reports and passes it on to the platform session, if there is one. */
class MetricsReporter(private val session: PlaybackSession?) {
    val reported = mutableListOf<Any>()

    companion object {
        @JvmStatic
        fun reportTrackChange(r: MetricsReporter, event: TrackChangeEvent) {
            r.reported += event
            r.session?.reportTrackChangeEvent(event)
        }

        @JvmStatic
        fun reportNetwork(r: MetricsReporter, event: NetworkEvent) {
            r.reported += event
            r.session?.reportNetworkEvent(event)
        }

        @JvmStatic
        fun reportError(r: MetricsReporter, event: PlaybackErrorEvent) {
            r.reported += event
            r.session?.reportPlaybackErrorEvent(event)
        }

        @JvmStatic
        fun reportMetrics(r: MetricsReporter, event: PlaybackMetrics) {
            r.reported += event
            r.session?.reportPlaybackMetrics(event)
        }

        @JvmStatic
        fun reportState(r: MetricsReporter, event: PlaybackStateEvent) {
            r.reported += event
            r.session?.reportPlaybackStateEvent(event)
        }
    }
}
