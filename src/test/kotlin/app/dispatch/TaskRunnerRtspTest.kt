package app.dispatch

import android.net.Uri
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtsp.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnerRtspTest {
  private val out = ByteArrayOutputStream()
  private val events = ArrayList<Any?>()
  private var cause: Throwable? = null
  private val client = RtspClient(object : SessionListener {
    override fun onSessionTimelineRequestFailed(message: String, c: Throwable?) { events += message; cause = c }
    override fun onTimelineUpdated(timing: RtspSessionTiming, tracks: List<Track>) { events.add(tracks.map { it.uri.toString() }) }
  }, object : PlaybackListener {
    override fun onPlaybackStarted(startUs: Long, timings: List<*>) { events += "$startUs/${timings.size}" }
    override fun onSetupDone() { events += "setup done" }
    override fun onError(error: RtspPlaybackException) { events += error.message }
  }, "ua", Uri.parse("rtsp://user:pass@host/s"), out)
  private val written get() = out.toString()

  private fun send(method: Int, vararg headers: String) = client.messageSender.cSeq.also {
    client.messageSender.run { sendRequest(getRequestWithCommonHeaders(method, client.sessionId, headers.asList().chunked(2).associate { it[0] to it[1] }, client.uri)) }
    out.reset()
  }

  private fun receive(vararg lines: String) = TaskRunner(7, RtspMessageListener(client), com.google.common.collect.ImmutableList.copyOf(lines)).run()

  private fun reply(cSeq: Int, status: String, vararg headers: String) = receive("RTSP/1.0 $status", "CSeq: $cSeq", *headers, "", "")

  @Test fun optionsOkSendsDescribeOnce() {
    val options = send(4)
    reply(99, "200 OK")
    reply(options, "200 OK")
    reply(options, "200 OK")
    assertEquals(2, written.split("DESCRIBE rtsp://host/s ").size)
    reply(send(4), "200 OK", "Public: OPTIONS, SETUP")
    assertEquals(listOf("DESCRIBE not supported."), events)
  }

  @Test fun describeAndSetupOk() {
    receive("RTSP/1.0 200 OK", "CSeq: ${send(2)}", "", "v=0", "a=range:npt=0-9", "m=video 0 RTP/AVP 96", "a=control:t1")
    client.rtspState = 0
    client.continueSetupRtspTrack()
    reply(client.messageSender.cSeq - 1, "200 OK", "Session: abc;timeout=20", "Transport: RTP/AVP/TCP")
    assertEquals(listOf(listOf("rtsp://host/s/t1"), "setup done"), events)
    assertEquals(listOf("abc", 20000L, 1), listOf(client.sessionId, client.sessionTimeoutMs, client.rtspState))
    reply(send(10), "200 OK")
    assertTrue((events.last() as String).contains("Missing mandatory session or transport header"))
  }

  @Test fun playAndPauseOk() {
    client.rtspState = 1
    reply(send(6), "200 OK", "Range: npt=1.5-", "RTP-Info: url=t1;seq=1;rtptime=2")
    reply(send(6), "200 OK", "Range: npt=1.5-", "RTP-Info: url=t1;seq=bad;rtptime=9")
    assertEquals(listOf("1500000/1", "1500000/0", 2), events + client.rtspState)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    assertTrue(written.startsWith("OPTIONS rtsp://host/s RTSP/1.0\r\n"))
    reply(send(5), "200 OK")
    assertEquals(1, client.rtspState)
  }

  @Test fun redirectFollowsLocation() {
    reply(send(2), "301 Moved Permanently", "Location: rtsp://u2:p2@other/x")
    assertTrue(written.startsWith("DESCRIBE rtsp://other/x RTSP/1.0\r\n"))
    assertEquals("u2", client.rtspAuthUserInfo!!.username)
    reply(send(2), "302 Found", "Location: rtsp://third/y")
    assertNull(client.rtspAuthUserInfo)
    reply(send(2), "302 Found")
    assertEquals(listOf("Redirection without new location."), events)
  }

  @Test fun unauthorizedResendsWithDigest() {
    reply(send(2, "Accept", "application/sdp"), "401 Unauthorized",
      "WWW-Authenticate: Basic realm=\"r\"", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"")
    assertTrue(written.contains("\r\nAuthorization: Digest username=\"user\", realm=\"r\", nonce=\"n\", " +
      "uri=\"rtsp://host/s\", response=\"35da191193b912813db3fdce5f67c260\"\r\nAccept: application/sdp\r\n"))
    reply(client.messageSender.cSeq - 1, "401 Unauthorized")
    client.receivedAuthorizationRequest = false
    reply(send(2), "401 Unauthorized")
    assertEquals("DESCRIBE 401", events[0])
    assertTrue((events[1] as String).contains("Missing WWW-Authenticate header in a 401 response."))
  }

  @Test fun failedStatusesFailTheClient() {
    reply(send(10, "Transport", "RTP/AVP;unicast"), "461 Unsupported Transport")
    assertTrue(cause is RtspUdpUnsupportedTransportException)
    reply(send(2), "404 Not Found")
    assertEquals(listOf("SETUP 461", "DESCRIBE 404"), events)
  }

  @Test fun serverRequestGets405() {
    client.sessionId = "abc"
    client.messageSender.cSeq = 3
    receive("GET_PARAMETER rtsp://host/s RTSP/1.0", "CSeq: 7", "", "")
    assertEquals("RTSP/1.0 405 Method Not Allowed\r\nUser-Agent: ua\r\nCSeq: 7\r\nSession: abc\r\n\r\n", written)
    assertEquals(8, client.messageSender.cSeq)
  }
}
