// Stand-in for the player library's RTSP client, with its request sender and output channel.
package rtsp

import android.net.Uri
import android.util.SparseArray
import com.google.common.base.Joiner
import com.google.common.collect.ImmutableMap
import common.Constants.TIME_UNSET
import java.io.OutputStream

interface SessionListener {
    fun onSessionTimelineRequestFailed(message: String, cause: Throwable?)

    fun onTimelineUpdated(timing: RtspSessionTiming, tracks: List<Track>)
}

interface PlaybackListener {
    fun onPlaybackStarted(startUs: Long, timings: List<*>)

    fun onSetupDone()

    fun onError(error: RtspPlaybackException)
}

/** A track to set up: its control URI and the Transport header to ask for. */
class Track(@JvmField val uri: Uri, @JvmField val transport: String)

/** Connects to [uri]; credentials in its user info go to [rtspAuthUserInfo] and are kept out of [uri]. */
class RtspClient(
    @JvmField val sessionInfoListener: SessionListener,
    @JvmField val playbackEventListener: PlaybackListener,
    @JvmField val userAgent: String,
    uri: Uri,
    out: OutputStream,
) {
    @JvmField val pendingRequests = SparseArray<Any>()
    @JvmField val messageSender = RtspSender(this)
    @JvmField var uri: Uri = RtspMessageUtil.removeUserInfo(uri)
    @JvmField val messageChannel = RtspChannel(out)
    @JvmField var rtspAuthUserInfo: UserInfo? = RtspMessageUtil.parseUserInfo(uri)
    @JvmField var sessionId: String? = null
    @JvmField var sessionTimeoutMs = 60000L
    @JvmField var keepAliveMonitor: KeepAliveMonitor? = null
    @JvmField var rtspAuthenticationInfo: AuthInfo? = null
    @JvmField var rtspState = -1
    /** Whether the session timeline has been reported. */
    @JvmField var hasUpdatedTimelineAndTracks = false
    @JvmField var receivedAuthorizationRequest = false
    /** Tracks still waiting for SETUP. */
    @JvmField val pendingSetupTracks = ArrayDeque<Track>()
    @JvmField var pendingSeekPositionUs = TIME_UNSET

    fun continueSetupRtspTrack() {
        val track = pendingSetupTracks.removeFirstOrNull() ?: return playbackEventListener.onSetupDone()
        messageSender.sendRequest(
            messageSender.getRequestWithCommonHeaders(10, sessionId, ImmutableMap.of("Transport", track.transport), track.uri),
        )
    }

    companion object {
        @JvmStatic
        fun dispatchRtspError(client: RtspClient, error: Throwable) {
            val failure = error as? RtspPlaybackException ?: RtspPlaybackException(error)
            if (client.hasUpdatedTimelineAndTracks) client.playbackEventListener.onError(failure)
            else client.sessionInfoListener.onSessionTimelineRequestFailed(error.message ?: "", failure)
        }
    }
}

class RtspSender(@JvmField val client: RtspClient) {
    /** The next CSeq. */
    @JvmField var cSeq = 0
    private lateinit var last: RtspRequest

    fun getRequestWithCommonHeaders(method: Int, session: String?, extra: Map<String, String>?, uri: Uri): RtspRequest {
        val headers = RtspHeaders.Builder(client.userAgent, cSeq++, session)
        authorize(headers, method, uri)
        extra?.forEach { (name, value) -> headers.add(name, value) }
        return RtspRequest(uri, method, RtspHeaders(headers), "")
    }

    fun sendRequest(request: RtspRequest) {
        // Files the request under its CSeq without the player library's check that no request with
        // that CSeq is still pending.
        client.pendingRequests.put(request.headers.get("CSeq").toInt(), request)
        val lines = arrayListOf("${RtspMessageUtil.toMethodString(request.method)} ${request.uri} RTSP/1.0")
        for ((name, values) in request.headers.namesAndValues.asMap()) values.mapTo(lines) { "$name: $it" }
        lines += ""
        lines += request.messageBody
        // Writes on the calling thread, so an IOException reaches the caller, whereas the player
        // library's channel hands each message to its own sender thread.
        client.messageChannel.send(lines)
        last = request
    }

    /** Sends the last request again with a fresh CSeq, User-Agent, Session and Authorization. */
    fun retryLastRequest() {
        val headers = RtspHeaders.Builder(client.userAgent, cSeq++, client.sessionId)
        authorize(headers, last.method, last.uri)
        // Copies every value of each kept header and keeps the body, where the player library
        // keeps only a header's last value and sends the retry with an empty body.
        for ((name, values) in last.headers.namesAndValues.asMap()) {
            if (name !in RENEWED) values.forEach { headers.add(name, it) }
        }
        sendRequest(RtspRequest(last.uri, last.method, RtspHeaders(headers), last.messageBody))
    }

    private fun authorize(headers: RtspHeaders.Builder, method: Int, uri: Uri) {
        val auth = client.rtspAuthenticationInfo ?: return
        val user = client.rtspAuthUserInfo ?: return
        headers.add("Authorization", auth.header(user, method, uri))
    }

    private companion object {
        val RENEWED = setOf("CSeq", "User-Agent", "Session", "Authorization")
    }
}

/** Writes each message's lines, joined with CRLF, to the connection's stream. */
class RtspChannel(private val out: OutputStream) {
    fun send(lines: List<*>?) {
        out.write(Joiner.on(RtspMessageUtil.CRLF).join(lines!!).toByteArray())
        out.flush()
    }
}
