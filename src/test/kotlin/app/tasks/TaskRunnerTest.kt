/*
 * Drives TaskRunner one kind at a time under Robolectric. Each test builds the runner's two
 * arguments, runs it directly through run, and checks what callbacks added to got or the state
 * left on the arguments. Work posted to the main looper happens only when idle runs that looper.
 * Kind 10 gets the most cases: ack counting, discontinuity reporting, masking reset and the
 * timeline count check.
 */
package app.tasks

import android.graphics.Typeface
import android.media.*
import android.media.metrics.*
import android.net.Uri
import android.os.*
import android.widget.*
import audio.*
import callbacks.*
import core.Timeline
import errors.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import player.*
import playlist.*
import source.*
import tracking.*
import webview.*
import kotlin.coroutines.*
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
  val main = Handler(Looper.getMainLooper())
  val ctx = RuntimeEnvironment.getApplication()
  val got = mutableListOf<Any?>()
  fun run(kind: Int, first: Any, second: Any) = TaskRunner(kind, first, second).run()
  fun idle(ms: Long = 0) = shadowOf(main.looper).idleFor(java.time.Duration.ofMillis(ms))
  fun snap(vararg t: Timeline, id: PeriodId = PeriodId("a"), start: Long = 0) = PlaybackSnapshot(ListTimeline(arrayOf(*t)), id, start, start)
  fun shell(n: Int, s: PlaybackSnapshot = snap()) = Shell(List(n) { SourceEntry(Timeline()) }, s)
  /**
   * Every update carries discontinuity reason 3, which is the 3 seen in each expected notified
   * list below.
   */
  fun update(s: PlaybackSnapshot, disc: Boolean = false) = PlaybackUpdate(s).apply { hasDiscontinuity = disc; discontinuityReason = 3 }

  @Test fun gateEventsAndTrampoline() {
    val shell = shell(0)
    val a = shell.analytics.apply { queueTracker.currentPeriod = PeriodKey("p") }
    a.listeners.add(analytics.AnalyticsListener { k, t -> got.add(listOf(k, t)) })
    repeat(2) { shell.listeners.add { x: Any? -> got += x } }
    val gate = Gate().also { shell.pending = it }
    val t = Trampoline(1)
    Session(SessionState(shell), main).run { audioDisabled(gate); disabled(gate); deliver(t) }
    idle()
    // Expected, in order: analytics kind 0 with null, then kind 29 carrying the event time stored
    // under flag 1020, then t once per shell listener. Period p is found inside the flag-1013
    // event time, and pending ends cleared.
    assertEquals(listOf(listOf(0, null), listOf(29, a.eventTimes[1020]), t, t, PeriodKey("p"), null),
      got + (a.eventTimes[1013] as List<*>)[1] + shell.pending)
  }

  @Test fun callbacksAndTypeface() {
    val cb = object : ResultCallback {
      override fun onResult(result: CallResult) { got += result }
      override fun onEvent(event: Any?) { got += event }
    }
    val ret = retrieval.RetrievalController(cb); val reg = registration.RegistrationController(cb)
    val r = CallResult(1); val e = CallError("e"); val c = CreationError(null)
    val ref = Ref.ObjectRef<Any?>().apply { element = "x" }
    // Each kind is its list index plus one, so kinds run 1 to 9. Each hands its second argument
    // on, and a Ref is handed on as its element, so kind 4 gives x and kind 6 gives null.
    listOf(cb to "ev", cb to r, ret to r, ret to ref, ret to e, reg to Ref.ObjectRef<Any?>(), reg to r, reg to c, reg to e)
      .forEachIndexed { i, (f, s) -> run(i + 1, f, s) }
    run(22, object : support.FontRequestCallback() { override fun onTypefaceReady(typeface: Typeface) { got += typeface } }, Typeface.DEFAULT)
    assertEquals(listOf("ev", r, r, "x", e, null, r, c, e, Typeface.DEFAULT), got)
  }

  @Test fun updateOnLastAck() {
    val shell = shell(2).apply { pendingAcks = 2; maskingIndex = 1 }
    val a = Timeline("a").apply { offset = 500 }; val b = Timeline("b")
    val info = snap(a, b, start = 2000)
    // Two acks are pending, so this update leaves one and notifies nothing. Its discontinuity is
    // still reported by the next update, which flags none itself.
    run(10, shell, update(info, true).apply { acks = 1 })
    assertNull(shell.notified)
    run(10, shell, PlaybackUpdate(info).apply { acks = 1 })
    // 2500 is the start 2000 plus timeline a's offset 500.
    assertEquals(listOf(info, 1, true, 3, 2500L, 1), shell.notified)
    assertEquals(listOf(a, b), shell.sources.map { it.timeline })
  }

  @Test fun updateBranches() {
    val shell = shell(1, snap(Timeline("a"))).apply { maskingIndex = 1; maskingPosition = 9 }
    val nested = snap(Timeline("a").apply { offset = 500 }, id = PeriodId("a", 0), start = 700)
    val unchanged = listOf(false, 3, -9223372036854775807L, -1)
    // The first update flags a discontinuity but matches the shell's period a at start 0, and
    // reports none. The nested one reports a discontinuity at its start 700, without timeline a's
    // offset 500. The last flags none.
    val results = listOf(update(snap(Timeline("a")), true), update(nested, true), update(snap()))
      .map { run(10, shell, it); shell.notified!!.drop(2) }
    // Masking index and position end reset to -1 and 0.
    assertEquals(listOf(unchanged, listOf(true, 3, 700L, 0), unchanged, -1, 0L),
      results + shell.maskingIndex + shell.maskingPosition)
    // An update with two timelines against one source entry throws.
    assertThrows(IllegalStateException::class.java) { run(10, shell, update(snap(Timeline("a"), Timeline("b")))) }
  }

  @Test fun metrics() {
    val r = analytics.MetricsReporter(null)
    val events = listOf(TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build(), NetworkEvent.Builder().build(),
      PlaybackErrorEvent.Builder().setException(Exception()).build(), PlaybackMetrics.Builder().build(), PlaybackStateEvent.Builder().build())
    // Kinds 11 to 15 follow the list order: track change, network, error, metrics, state.
    events.forEachIndexed { i, e -> run(11 + i, r, e) }
    assertEquals(events, r.reported)
  }

  @Test fun resumesWithUnit() {
    run(16, async.ResumableTask(Continuation(EmptyCoroutineContext) { got += it }), dispatch.HandlerDispatcher(main))
    assertEquals(listOf(Result.success(Unit)), got)
  }

  @Test fun routedDevice() {
    val monitor = CapabilitiesMonitor(ctx, null) { got += it }
    val events = channels.Events(main, null, holders.ValueHolder(AudioOutput(monitor)))
    val hdmi = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build()
    val usb = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_DEVICE)
      .setProfiles(listOf(AudioProfileBuilder.newBuilder().setFormat(AudioFormat.ENCODING_AC3).build())).build()
    run(20, events, hdmi)
    events.listener = OutputListener {}
    monitor.routedDevice = hdmi
    run(20, events, hdmi)
    val track = AudioTrack.Builder().build()
    events.onRoutingChanged(track)
    ShadowAudioTrack.setRoutedDevice(usb)
    events.onRoutingChanged(track); idle()
    // Only the final routing change, to the USB device, reaches the monitor's listener. It reports
    // AC3 from that device's profile and 2 channels, the count resolve also gives when no profile
    // has a channel mask.
    assertEquals(listOf(Capabilities(listOf(AudioFormat.ENCODING_AC3), 2), usb), got + monitor.routedDevice)
  }

  @Test fun javaScriptMessage() {
    val sink = channel.Sink(); val registry = InstanceRegistry(null)
    val state = app.bridge.ComponentState(sink, registry)
    sink.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") { m, _ -> got += state.codec().decodeMessage(m) }
    val calls = MCalls(ChannelApi(state))
    run(21, calls, "lost")
    registry.add(calls, 7)
    run(21, calls, "hi")
    // The call made before calls had a registry id added nothing. The decoded message holds the
    // instance itself and the text.
    assertEquals(listOf(listOf(calls, "hi")), got)
  }

  @Test fun playlistRefreshAndDeferredLoad() {
    val uri = Uri.parse("https://h/p.m3u8")
    val bundle = PlaylistBundle(uri, main)
    val task = LoadTask(holders.ValueHolder(PlaylistSource(PlaylistTracker().apply { bundles[uri] = bundle })))
    repeat(2) { run(23, task, PlaylistEntry(uri)) }
    // The first run loads; the second stays pending until the looper has run for 1000 ms, and then
    // loads too.
    assertEquals(1 to true, bundle.loadCount to bundle.loadPending)
    idle(1000)
    assertEquals(2 to false, bundle.loadCount to bundle.loadPending)
    // A URI with no bundle in the tracker throws.
    assertThrows(NullPointerException::class.java) { run(23, task, PlaylistEntry(Uri.EMPTY)) }
  }

  @Test fun overlays() {
    val parent = FrameLayout(ctx); val view = android.view.View(ctx); val image = ImageView(ctx)
    parent.addView(view); parent.addView(image)
    val host = views.OverlayHost().apply { overlayView = view; overlayImage = image }
    // A second kind-24 run on the already removed view must not throw.
    repeat(2) { run(24, view, host) }
    run(25, image, host)
    assertEquals(0, parent.childCount)
    assertNull(host.overlayView ?: host.overlayImage)
  }
}
