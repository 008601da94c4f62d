// Stand-in for the player library's RTSP message handler, and the DESCRIBE response it takes.
package rtsp

import com.google.common.collect.ImmutableMap
import common.Constants.TIME_UNSET
import common.MalformedContentException
import util.Assertions
import java.util.Locale

/** A DESCRIBE response: its headers and session description. */
class RtspDescribeResponse(@JvmField val headers: RtspHeaders, @JvmField val sessionDescription: SessionDescription)

class RtspMessageListener(@JvmField val client: RtspClient) {
    /** Reads the session's range and its tracks (m= sections with a control attribute). */
    fun onDescribeResponseReceived(response: RtspDescribeResponse) {
        val description = response.sessionDescription
        val timing = try {
            description.attributes["range"]?.let { RtspSessionTiming.parseTiming(it) } ?: RtspSessionTiming.DEFAULT
        } catch (e: MalformedContentException) {
            return client.sessionInfoListener.onSessionTimelineRequestFailed("SDP format error.", e)
        }
        val base = response.headers.get("Content-Base")?.let(android.net.Uri::parse) ?: client.uri
        val tracks = description.media.mapNotNull { it.attributes["control"] }.mapIndexed { i, control ->
            Track(RtspMessageUtil.resolve(base, control), "RTP/AVP/TCP;unicast;interleaved=${2 * i}-${2 * i + 1}")
        }
        if (tracks.isEmpty()) return client.sessionInfoListener.onSessionTimelineRequestFailed("No playable track.", null)
        client.hasUpdatedTimelineAndTracks = true
        client.pendingSetupTracks.addAll(tracks)
        client.sessionInfoListener.onTimelineUpdated(timing, tracks)
    }

    /** The PAUSE response: back to ready, then PLAY from a seek made meanwhile. */
    fun onPauseResponseReceived() {
        Assertions.checkState(client.rtspState == 2)
        client.rtspState = 1
        if (client.pendingSeekPositionUs != TIME_UNSET) {
            val range = String.format(Locale.US, "npt=%.3f-", client.pendingSeekPositionUs / 1e6)
            val sender = client.messageSender
            sender.sendRequest(sender.getRequestWithCommonHeaders(6, client.sessionId, ImmutableMap.of("Range", range), client.uri))
        }
    }
}
