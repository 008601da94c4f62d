// Stand-in for the player library's RTSP message handler, which also carries the DESCRIBE response.
package a3

import com.google.common.collect.ImmutableMap
import common.MalformedContentException
import d2.n_2
import util.Assertions
import java.util.Locale

/** Kind 25 is a DESCRIBE response (b = headers, c = session description); otherwise c is the client. */
class c_2(kind: Int, @JvmField val b: Any?, @JvmField val c: Any?) {
    /** Reads the session's range and its tracks (m= sections with a control attribute). */
    fun w(resp: Any) {
        val client = c as n_2
        val description = (resp as c_2).c as d2.SessionDescription
        val timing = try {
            description.attributes["range"]?.let { d2.e0_2.a(it) } ?: d2.e0_2.c
        } catch (e: MalformedContentException) {
            return client.a.e("SDP format error.", e)
        }
        val base = (resp.b as d2.o).b("Content-Base")?.let(android.net.Uri::parse) ?: client.z
        val tracks = description.media.mapNotNull { it.attributes["control"] }.mapIndexed { i, control ->
            d2.Track(d2.c0_2.resolve(base, control), "RTP/AVP/TCP;unicast;interleaved=${2 * i}-${2 * i + 1}")
        }
        if (tracks.isEmpty()) return client.a.e("No playable track.", null)
        client.H = true
        client.J.addAll(tracks)
        client.a.onTimelineUpdated(timing, tracks)
    }

    /** The PAUSE response: back to ready, then PLAY from a seek made meanwhile. */
    fun x() {
        val client = c as n_2
        Assertions.checkState(client.G == 2)
        client.G = 1
        if (client.K != -9223372036854775807L) {
            val range = String.format(Locale.US, "npt=%.3f-", client.K / 1e6)
            client.y.m(client.y.i(6, client.C, ImmutableMap.of("Range", range), client.z))
        }
    }
}
