// Stand-in for the player library's RTSP client, with its request sender and output channel.
package d2

import android.net.Uri
import android.util.SparseArray
import com.google.common.base.Joiner
import com.google.common.collect.ImmutableMap
import java.io.OutputStream

internal const val TIME_UNSET = -9223372036854775807L

interface SessionListener {
    fun e(message: String, cause: Throwable?)

    fun onTimelineUpdated(timing: e0_2, tracks: List<Track>)
}

interface PlaybackListener {
    fun d(startUs: Long, timings: List<*>)

    fun onSetupDone()

    fun onError(error: rtsp.RtspPlaybackException)
}

/** A track to set up: its control URI and the Transport header to ask for. */
class Track(@JvmField val uri: Uri, @JvmField val transport: String)

/** Connects to [uri]; credentials in its user info go to [B] and are kept out of [z]. */
class n_2(
    @JvmField val a: SessionListener,
    @JvmField val b: PlaybackListener,
    @JvmField val c: String,
    uri: Uri,
    out: OutputStream,
) {
    @JvmField val f = SparseArray<Any>()
    @JvmField val y = RtspSender(this)
    @JvmField var z: Uri = c0_2.removeUserInfo(uri)
    @JvmField val A = RtspChannel(out)
    @JvmField var B: UserInfo? = c0_2.d(uri)
    @JvmField var C: String? = null
    @JvmField var D = 60000L
    @JvmField var E: m_2? = null
    @JvmField var F: AuthInfo? = null
    @JvmField var G = -1
    /** Whether the session timeline has been reported. */
    @JvmField var H = false
    @JvmField var I = false
    /** Tracks still waiting for SETUP. */
    @JvmField val J = ArrayDeque<Track>()
    @JvmField var K = TIME_UNSET

    fun b() {
        val track = J.removeFirstOrNull() ?: return b.onSetupDone()
        y.m(y.i(10, C, ImmutableMap.of("Transport", track.transport), track.uri))
    }

    companion object {
        @JvmStatic
        fun a(client: n_2, error: Throwable) {
            val failure = error as? rtsp.RtspPlaybackException ?: rtsp.RtspPlaybackException(error)
            if (client.H) client.b.onError(failure) else client.a.e(error.message ?: "", failure)
        }
    }
}

class RtspSender(@JvmField val c: Any) {
    /** The next CSeq. */
    @JvmField var a = 0
    private lateinit var last: d0_2

    fun i(method: Int, session: String?, extra: Map<String, String>?, uri: Uri): d0_2 {
        val headers = e8.c_2((c as n_2).c, a++, session)
        authorize(headers, method, uri)
        extra?.forEach { (name, value) -> headers.add(name, value) }
        return d0_2(uri, method, o(headers), "")
    }

    fun m(request: d0_2) {
        val client = c as n_2
        client.f.put(request.c.b("CSeq").toInt(), request)
        val lines = arrayListOf("${c0_2.g(request.b)} ${request.a} RTSP/1.0")
        for ((name, values) in request.c.a.asMap()) values.mapTo(lines) { "$name: $it" }
        lines += ""
        lines += request.d
        client.A.b(lines)
        last = request
    }

    /** Sends the last request again with a fresh CSeq, User-Agent, Session and Authorization. */
    fun l() {
        val client = c as n_2
        val headers = e8.c_2(client.c, a++, client.C)
        authorize(headers, last.b, last.a)
        for ((name, values) in last.c.a.asMap()) {
            if (name !in RENEWED) values.forEach { headers.add(name, it) }
        }
        m(d0_2(last.a, last.b, o(headers), last.d))
    }

    private fun authorize(headers: e8.c_2, method: Int, uri: Uri) {
        val client = c as n_2
        val auth = client.F ?: return
        val user = client.B ?: return
        headers.add("Authorization", auth.header(user, method, uri))
    }

    private companion object {
        val RENEWED = setOf("CSeq", "User-Agent", "Session", "Authorization")
    }
}

/** Writes each message's lines, joined with CRLF, to the connection's stream. */
class RtspChannel(private val out: OutputStream) {
    fun b(lines: List<*>?) {
        out.write(Joiner.on(c0_2.h).join(lines!!).toByteArray())
        out.flush()
    }
}
