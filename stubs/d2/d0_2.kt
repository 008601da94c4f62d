// Stand-in for the player library's RTSP request, keep-alive, errors and header/SDP parsers.
package d2

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.common.collect.ImmutableList
import common.MalformedContentException
import java.util.regex.Pattern

class d0_2(@JvmField val a: Uri, @JvmField val b: Int, @JvmField val c: o, @JvmField val d: String)

/** Sends OPTIONS to keep the session alive, every [interval] ms once posted. */
class m_2(private val client: n_2, private val interval: Long) : Runnable {
    @JvmField val a = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    @JvmField var c = false

    override fun run() {
        client.y.m(client.y.i(4, client.C, null, client.z))
        a.postDelayed(this, interval)
    }
}

/** The server does not support the transport asked for. */
class v(message: String) : rtsp.RtspPlaybackException(message)

/** A Range header: start and end ms (end unset when open). */
class e0_2(@JvmField val a: Long, @JvmField val b: Long) {
    companion object {
        @JvmField val c = e0_2(0, TIME_UNSET)
        private val RANGE = Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?")

        @JvmStatic
        fun a(range: String): e0_2 {
            val m = RANGE.matcher(range)
            if (!m.matches()) throw MalformedContentException(range, null)
            fun ms(s: String) = ((s.toDoubleOrNull() ?: throw MalformedContentException(range, null)) * 1000).toLong()
            return e0_2(if (m.group(1) == "now") 0 else ms(m.group(1)), m.group(2)?.let(::ms) ?: TIME_UNSET)
        }
    }
}

/** One RTP-Info entry: the track, its first sequence number and RTP timestamp. */
class RtpTiming(@JvmField val uri: Uri, @JvmField val seq: Int, @JvmField val rtpTime: Long)

object f0_2 {
    @JvmStatic
    fun a(session: Uri, rtpInfo: String): ImmutableList<RtpTiming> = ImmutableList.copyOf(rtpInfo.split(",").map { item ->
        val attrs = item.split(";").associate {
            val kv = it.trim().split("=", limit = 2)
            if (kv.size != 2) throw MalformedContentException(item, null)
            kv[0] to kv[1]
        }
        fun <T> need(key: String, parse: (String) -> T?) = attrs[key]?.let(parse) ?: throw MalformedContentException(item, null)
        RtpTiming(c0_2.resolve(session, need("url") { it }), need("seq", String::toIntOrNull), need("rtptime", String::toLongOrNull))
    })
}

class SessionDescription {
    /** Session-level `a=name:value` attributes. */
    @JvmField val attributes = LinkedHashMap<String, String>()
    @JvmField val media = ArrayList<MediaDescription>()
}

class MediaDescription(@JvmField val line: String) {
    @JvmField val attributes = LinkedHashMap<String, String>()
}

object i0_2 {
    @JvmStatic
    fun a(sdp: String): SessionDescription {
        val session = SessionDescription()
        var attributes = session.attributes
        for (line in sdp.lines()) {
            if (line.isEmpty()) continue
            if (line.length < 2 || line[1] != '=') throw MalformedContentException("Malformed SDP line: $line", null)
            val value = line.substring(2)
            when (line[0]) {
                'm' -> attributes = MediaDescription(value).also { session.media += it }.attributes
                'a' -> value.split(":", limit = 2).let { attributes[it[0]] = it.getOrElse(1) { "" } }
            }
        }
        return session
    }
}
