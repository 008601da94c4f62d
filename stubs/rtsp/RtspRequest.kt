// Stand-in for the player library's RTSP request, keep-alive, errors and header/SDP parsers.
package rtsp

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.common.collect.ImmutableList
import common.Constants.TIME_UNSET
import common.MalformedContentException
import java.util.regex.Pattern

class RtspRequest(@JvmField val uri: Uri, @JvmField val method: Int, @JvmField val headers: RtspHeaders, @JvmField val messageBody: String)

/** Sends OPTIONS to keep the session alive, every [interval] ms once posted. */
class KeepAliveMonitor(private val client: RtspClient, private val interval: Long) : Runnable {
    @JvmField val keepAliveHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    @JvmField var isStarted = false

    override fun run() {
        client.messageSender.sendRequest(client.messageSender.getRequestWithCommonHeaders(4, client.sessionId, null, client.uri))
        keepAliveHandler.postDelayed(this, interval)
    }
}

/** The server does not support the transport asked for. */
class RtspUdpUnsupportedTransportException(message: String) : RtspPlaybackException(message)

/** A Range header: start and end ms (end unset when open). */
class RtspSessionTiming(@JvmField val startTimeMs: Long, @JvmField val stopTimeMs: Long) {
    companion object {
        @JvmField val DEFAULT = RtspSessionTiming(0, TIME_UNSET)
        private val RANGE = Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?")

        @JvmStatic
        fun parseTiming(range: String): RtspSessionTiming {
            val m = RANGE.matcher(range)
            if (!m.matches()) throw MalformedContentException(range, null)
            fun ms(s: String) = ((s.toDoubleOrNull() ?: throw MalformedContentException(range, null)) * 1000).toLong()
            return RtspSessionTiming(if (m.group(1) == "now") 0 else ms(m.group(1)), m.group(2)?.let(::ms) ?: TIME_UNSET)
        }
    }
}

/** One RTP-Info entry: the track, its first sequence number and RTP timestamp. */
class RtpTiming(@JvmField val uri: Uri, @JvmField val seq: Int, @JvmField val rtpTime: Long) {
    companion object {
        @JvmStatic
        fun parseTrackTiming(session: Uri, rtpInfo: String): ImmutableList<RtpTiming> = ImmutableList.copyOf(rtpInfo.split(",").map { item ->
            val attrs = item.split(";").associate {
                val kv = it.trim().split("=", limit = 2)
                if (kv.size != 2) throw MalformedContentException(item, null)
                kv[0] to kv[1]
            }
            fun <T> need(key: String, parse: (String) -> T?) = attrs[key]?.let(parse) ?: throw MalformedContentException(item, null)
            // Each entry here must have url, seq and rtptime, while the player library also
            // accepts an entry that lacks either seq or rtptime.
            RtpTiming(RtspMessageUtil.resolve(session, need("url") { it }), need("seq", String::toIntOrNull), need("rtptime", String::toLongOrNull))
        })
    }
}

class SessionDescription {
    /** Session-level `a=name:value` attributes. */
    @JvmField val attributes = LinkedHashMap<String, String>()
    @JvmField val media = ArrayList<MediaDescription>()
}

class MediaDescription(@JvmField val line: String) {
    @JvmField val attributes = LinkedHashMap<String, String>()
}

object SessionDescriptionParser {
    @JvmStatic
    fun parse(sdp: String): SessionDescription {
        val session = SessionDescription()
        var attributes = session.attributes
        // Only m= and a= lines are read and none is required, whereas the player library rejects a
        // description that lacks mandatory fields such as o= and s=.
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
