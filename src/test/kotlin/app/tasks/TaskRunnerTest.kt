package app.tasks

import analytics.AnalyticsListener
import analytics.MetricsReporter
import android.graphics.Typeface
import android.media.*
import android.media.metrics.*
import android.net.Uri
import android.os.*
import android.view.View
import android.widget.*
import app.bridge.ComponentState
import async.ResumableTask
import audio.*
import callbacks.*
import channel.Sink
import channels.Events
import core.Timeline
import dispatch.HandlerDispatcher
import errors.*
import holders.ValueHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import player.*
import playlist.*
import registration.RegistrationController
import retrieval.RetrievalController
import source.*
import support.FontRequestCallback
import tracking.*
import views.OverlayHost
import webview.*
import java.time.Duration
import kotlin.coroutines.*
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    val main = Handler(Looper.getMainLooper())
    val ctx = RuntimeEnvironment.getApplication()
    val got = mutableListOf<Any?>()
    val unset = -9223372036854775807L
    fun run(kind: Int, first: Any, second: Any) = TaskRunner(kind, first, second).run()
    fun idle(ms: Long = 0) = shadowOf(main.looper).idleFor(Duration.ofMillis(ms))
    fun snap(vararg t: Timeline, id: PeriodId = PeriodId("a"), start: Long = 0) = PlaybackSnapshot(ListTimeline(arrayOf(*t)), id, start, start)
    fun shell(n: Int, s: PlaybackSnapshot = snap()) = Shell(List(n) { SourceEntry(Timeline()) }, s)
    fun update(s: PlaybackSnapshot, disc: Boolean = false) = PlaybackUpdate(s).apply { hasDiscontinuity = disc; discontinuityReason = 3 }

    @Test fun gateEvents() {
        val shell = shell(0)
        val a = shell.analytics.apply { queueTracker.currentPeriod = PeriodKey("p") }
        a.listeners.add(AnalyticsListener { k, t -> got.add(listOf(k, t)) })
        val gate = Gate().also { shell.pending = it }
        val session = Session(SessionState(shell), main)
        session.audioDisabled(gate); idle()
        assertEquals(gate, shell.pending)
        session.disabled(gate); idle()
        assertEquals(listOf(listOf(0, null), listOf(29, a.eventTimes[1020])), got)
        assertEquals(PeriodKey("p"), (a.eventTimes[1013] as List<*>)[1])
        assertNull(shell.pending)
    }

    @Test fun callbacksAndTypeface() {
        val cb = object : ResultCallback {
            override fun onResult(result: CallResult) { got += result }
            override fun onEvent(event: Any?) { got += event }
        }
        val ret = RetrievalController(cb); val reg = RegistrationController(cb)
        val r = CallResult(1); val e = CallError("e"); val c = CreationError(null)
        val ref = Ref.ObjectRef<Any?>().apply { element = "x" }
        listOf(cb to "ev", cb to r, ret to r, ret to ref, ret to e, reg to Ref.ObjectRef<Any?>(), reg to r, reg to c, reg to e)
            .forEachIndexed { i, (f, s) -> run(i + 1, f, s) }
        run(22, object : FontRequestCallback() { override fun onTypefaceReady(typeface: Typeface) { got += typeface } }, Typeface.DEFAULT)
        assertEquals(listOf("ev", r, r, "x", e, null, r, c, e, Typeface.DEFAULT), got)
    }

    @Test fun updateOnLastAck() {
        val shell = shell(2).apply { pendingAcks = 2; maskingIndex = 1 }
        val a = Timeline("a").apply { offset = 500 }; val b = Timeline("b")
        val info = snap(a, b, start = 2000)
        run(10, shell, update(info, true).apply { acks = 1 })
        assertNull(shell.notified)
        run(10, shell, PlaybackUpdate(info).apply { acks = 1 })
        assertEquals(listOf(info, 1, true, 3, 2500L, 1), shell.notified)
        assertEquals(listOf(a, b), shell.sources.map { it.timeline })
    }

    @Test fun updateNoChangeNestedEmptyMismatch() {
        val shell = shell(1, snap(Timeline("a"))).apply { maskingIndex = 1; maskingPosition = 9 }
        run(10, shell, update(snap(Timeline("a")), true))
        assertEquals(listOf(false, 3, unset, -1), shell.notified!!.drop(2))
        run(10, shell, update(snap(Timeline("a").apply { offset = 500 }, id = PeriodId("a", 0), start = 700), true))
        assertEquals(listOf(true, 3, 700L, 0), shell.notified!!.drop(2))
        run(10, shell, update(snap()))
        assertEquals(listOf(false, 3, unset, -1, -1, 0L), shell.notified!!.drop(2) + shell.maskingIndex + shell.maskingPosition)
        assertThrows(IllegalStateException::class.java) { run(10, shell, update(snap(Timeline("a"), Timeline("b")))) }
    }

    @Test fun metrics() {
        val r = MetricsReporter(null)
        val events = listOf(TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_AUDIO).build(), NetworkEvent.Builder().build(),
            PlaybackErrorEvent.Builder().setException(Exception()).build(), PlaybackMetrics.Builder().build(), PlaybackStateEvent.Builder().build())
        events.forEachIndexed { i, e -> run(11 + i, r, e) }
        assertEquals(events, r.reported)
    }

    @Test fun resumesWithUnit() {
        run(16, ResumableTask(Continuation(EmptyCoroutineContext) { got += it }), HandlerDispatcher(main))
        assertEquals(listOf(Result.success(Unit)), got)
    }

    @Test fun trampoline() {
        val shell = shell(0)
        repeat(2) { shell.listeners.add { x: Any? -> got += x } }
        val t = Trampoline(1)
        Session(SessionState(shell), main).deliver(t); idle()
        assertEquals(listOf(t, t), got)
    }

    @Test fun routedDevice() {
        val monitor = CapabilitiesMonitor(ctx, null) { got += it }
        val events = Events(main, null, ValueHolder(AudioOutput(monitor)))
        val hdmi = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build()
        val usb = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_DEVICE).setProfiles(listOf(AudioProfileBuilder.newBuilder()
            .setFormat(AudioFormat.ENCODING_AC3).setChannelMasks(intArrayOf(AudioFormat.CHANNEL_OUT_5POINT1)).build())).build()
        run(20, events, hdmi)
        events.listener = OutputListener {}
        monitor.routedDevice = hdmi
        run(20, events, hdmi)
        assertEquals(listOf(hdmi, null), listOf(monitor.routedDevice, monitor.capabilities))
        val track = AudioTrack.Builder().build()
        events.onRoutingChanged(track)
        assertTrue(shadowOf(main.looper).isIdle)
        ShadowAudioTrack.setRoutedDevice(usb)
        events.onRoutingChanged(track); idle()
        assertEquals(usb, monitor.routedDevice)
        assertEquals(listOf(Capabilities(listOf(AudioFormat.ENCODING_AC3), 6)), got)
    }

    @Test fun javaScriptMessage() {
        val sink = Sink(); val registry = InstanceRegistry(null)
        val state = ComponentState(sink, registry)
        sink.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") { m, _ -> got += state.codec().decodeMessage(m) }
        val calls = MCalls(ChannelApi(state))
        run(21, calls, "lost")
        registry.add(calls, 7)
        run(21, calls, "hi")
        assertEquals(listOf(listOf(calls, "hi")), got)
    }

    @Test fun playlistRefreshThenDeferredLoad() {
        val uri = Uri.parse("https://h/p.m3u8")
        val tracker = PlaylistTracker()
        val bundle = PlaylistBundle(uri, main).also { tracker.bundles[uri] = it }
        val task = LoadTask(ValueHolder(PlaylistSource(tracker)))
        repeat(2) { run(23, task, PlaylistEntry(uri)) }
        assertEquals(1 to true, bundle.loadCount to bundle.loadPending)
        idle(1000)
        assertEquals(2 to false, bundle.loadCount to bundle.loadPending)
        assertThrows(NullPointerException::class.java) { run(23, task, PlaylistEntry(Uri.EMPTY)) }
    }

    @Test fun overlays() {
        val parent = FrameLayout(ctx); val view = View(ctx); val image = ImageView(ctx)
        parent.addView(view); parent.addView(image)
        val host = OverlayHost().apply { overlayView = view; overlayImage = image }
        repeat(2) { run(24, view, host) }
        run(25, image, host)
        assertEquals(0, parent.childCount)
        assertNull(host.overlayView ?: host.overlayImage)
    }
}
