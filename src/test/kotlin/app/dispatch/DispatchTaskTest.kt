package app.dispatch

import analytics.*
import android.content.*
import android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY as NOISY
import android.net.ConnectivityManager
import android.os.*
import android.telephony.TelephonyManager
import androidx.lifecycle.*
import audio.AudioReceiver
import bandwidth.*
import channel.*
import com.google.firebase.messaging.FirebaseMessaging
import deferred.*
import errors.ErrorReporter
import executors.SerialExecutor
import holders.ValueHolder
import host.HostController
import io.flutter.plugin.platform.t_2
import media.*
import messaging.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import player.*
import prompt.PromptRequest
import receivers.*
import scheduling.TaskRunner
import selection.SelectionRequest
import stream.*
import support.StartRequest
import tasks.ChannelTask
import util.*
import webview.*
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = Handler(Looper.getMainLooper())
    private val seen = mutableListOf<Any?>()
    private fun run(payload: Any?, kind: Int) = DispatchTask(payload, kind).run()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun constructors() {
        val p = PlayerImpl(); val m = PlayerMessage({ _, _ -> }, 0, null)
        assertEquals(22 to m, DispatchTask(p, m).run { kind to payload })
        assertEquals(21 to p, DispatchTask(p, 7).run { kind to payload })
        assertEquals(3 to "x", DispatchTask(3, "x", "y").run { kind to payload })
    }

    @Test fun kind0Counter() {
        val c = CompletionCounter(2) { seen += 1 }
        run(c, 0); assertTrue(seen.isEmpty()); run(c, 0); run(c, 0)
        assertEquals(1, seen.size); assertTrue(c.failure is IllegalStateException)
        val x = CompletionCounter(1) { seen += 2 }.apply { cancel() }
        run(x, 0); assertEquals(1, x.remaining)
    }

    @Test fun kind1PauseStop() {
        fun owner(a: Int, b: Int) = i0_2().also { it.a = a; it.b = b; it.f.observers += r_2 { _, e -> seen += e } }
        val o = owner(0, 0); run(o, 1)
        assertEquals(listOf(m_2.ON_PAUSE, m_2.ON_STOP), seen); assertTrue(o.c && o.d)
        run(owner(1, 0), 1); run(owner(0, 1), 1); assertEquals(3, seen.size)
    }

    @Test fun kind2Prefs() {
        val prefs = app.getSharedPreferences("q", 0)
        PreferenceQueue(prefs, "k", ",") { it.run() }.apply { add("a"); add("b") }
        assertEquals("a,b,", prefs.getString("k", null))
    }

    @Test fun kind3Timeout() {
        val r = ServiceRequest(Intent("act")); run(r, 3); run(r, 3)
        assertTrue(r.completion.task.isSuccessful)
        assertEquals("Service took too long to process intent: act finishing.", ShadowLog.getLogsForTag("FirebaseMessaging")[0].msg)
    }

    @Test fun kind4Deferred() {
        val a = DeferredAction { seen += 1 }; run(a, 4); run(a, 4)
        assertEquals(1, seen.size); assertNull(a.action)
        val bad = DeferredAction { error("x") }
        assertThrows(IllegalStateException::class.java) { run(bad, 4) }; assertNotNull(bad.action)
    }

    @Test fun oneLineKinds() {
        run(DeferredRunner().apply { defer { seen += 5 } }, 5)
        run(ResultCallback { seen += it }, 6)
        val ch = MessageChannel(Sink(), "c", StandardCodec(null), null).apply { runner = TaskRunner { seen += it } }
        run(ch, 9); assertSame(ch, (seen[2] as ChannelTask).channel)
        run(Refresher { seen += 17 }, 17); assertEquals(listOf(5, null, seen[2], 17), seen)
        val t = HandlerThread("t").apply { start() }; run(t, 7); t.join(2000); assertFalse(t.isAlive)
        val h = HostController(); run(h, 8); run(SessionHost(h), 15); assertTrue(h.stopped)
        val v = t_2().apply { d(true) }; run(v, 10); assertFalse(v.flag)
        val u = UpdateTracker(2); run(u, 16); assertEquals(1, u.pendingUpdates)
    }

    @Test fun kind11Sync() {
        val fm = FirebaseMessaging(app)
        fun entry(on: Boolean) = mapOf(ListenerKey(AutoInitSettings(fm, on)) to 1).entries.first()
        run(entry(false), 11); assertNull(fm.sync); run(entry(true), 11); assertNotNull(fm.sync)
    }

    @Test fun kinds12And13Audio() {
        val r = AudioReceiver(main, AudioReceiver.Listener { reason, play -> seen += reason to play })
        r.onReceive(app, Intent(NOISY)); idle(); assertTrue(seen.isEmpty())
        r.state.active = true; r.onReceive(app, Intent(NOISY)); idle(); assertEquals(listOf(3 to false), seen)
        app.registerReceiver(r, IntentFilter(NOISY)); run(ReceiverRegistration(app, r), 12)
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === r })
    }

    @Test fun kind14Meter() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("kr")
        val m = BandwidthMeter(app, false).apply { addEventListener { e, b, r -> seen.add(listOf(e, b, r)) } }
        m.sampleBytes = 5; m.samples.addSample(1, 1f)
        val monitor = NetworkTypeMonitor(app); val type = monitor.currentType()
        run(NetworkTypeUpdate(WeakReference(MeterListener(m)), monitor), 14)
        assertEquals(type, m.networkType); assertEquals("KR", m.countryCode); assertTrue(m.samples.entries.isEmpty())
        assertEquals(listOf(listOf<Any>(0, 5L, m.initialBitrate(type))), seen)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val off = BandwidthMeter(app, false); run(NetworkTypeUpdate(WeakReference(MeterListener(off)), monitor), 14)
        assertEquals(1, off.networkType); assertNull(off.countryCode)
        val gone = MeterListener(BandwidthMeter(app, false))
        run(NetworkTypeUpdate(WeakReference(gone).apply { clear() }, monitor), 14); assertEquals(0, gone.meter.networkType)
    }

    @Test fun kinds18And19UiError() {
        run(SelectionRequest { seen += it.message }, 18); run(PromptRequest { seen += it.message }, 19)
        val msg = "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."
        assertEquals(listOf(msg, msg), seen)
    }

    @Test fun kind20SessionId() {
        val s = AudioSessionState(HandlerWrapper(main)) { seen += it }
        run(PlayerCore(app, s), 20); idle()
        assertTrue(s.audioSessionId > 0); assertEquals(listOf(s.audioSessionId), seen)
    }

    @Test fun kinds21To25Analytics() {
        val c = AnalyticsCollector().apply { listeners.add(AnalyticsListener { k, _ -> seen += k }) }
        DispatchTask(PlayerImpl(c), 0).run(); run(c, 24); DispatchTask(PlayerImpl(c), 0).run()
        val set = ListenerSet().apply { repeat(2) { add(AnalyticsListener { k, _ -> seen += k }) } }
        run(set, 25); assertEquals(listOf(15, 23, 26, 26), seen)
    }

    @Test fun kind22Message() {
        val ok = PlayerMessage({ t, c -> seen += t to c }, 4, "x")
        DispatchTask(PlayerImpl(), ok).run(); assertEquals(listOf(4 to "x"), seen); assertTrue(ok.isProcessed)
        val e = PlayerException("bad"); ErrorReporter.handler = { seen += it }
        val bad = PlayerMessage({ _, _ -> throw e }, 1, null)
        DispatchTask(PlayerImpl(), bad).run(); ErrorReporter.handler = null
        assertSame(e, seen[1]); assertTrue(bad.isProcessed); assertSame(e, ShadowLog.getLogsForTag("ExoPlayerImplInternal")[0].throwable)
    }

    @Test fun kind23Start() {
        val r = StartRequest { seen += 1 }.apply { pending = true }
        run(r, 23); run(r, 23); assertEquals(1, seen.size); assertTrue(r.started)
    }

    @Test fun kind26Idle() {
        val st = StreamState(); val s = StreamSession(ValueHolder(st)).apply { idleTimeMs = 299_999 }
        run(s, 26); assertFalse(st.needsRefresh)
        s.idleTimeMs = 300_000; run(s, 26); assertTrue(st.needsRefresh); assertEquals(0L, s.idleTimeMs)
    }

    @Test fun kind27Cleanup() {
        val sink = Sink(); val codec = StandardCodec(null)
        sink.setMessageHandler(ReplyHandler.CHANNELS[4]) { b, _ -> seen += codec.decodeMessage(b) }
        val m = InstanceManager(InstanceManagerApi(sink)); m.addInstance(Any(), 7)
        m.handler.removeCallbacks(m.cleanupTask); m.weakInstances[7]!!.enqueue(); run(m, 27)
        assertEquals(listOf(listOf(7L)), seen); assertTrue(m.referenceIds.isEmpty() && m.strongInstances.isEmpty())
        assertTrue(m.handler.hasCallbacks(m.cleanupTask))
        m.addInstance(Any(), 8); m.close(); m.weakInstances[8]!!.enqueue(); run(m, 27)
        assertEquals(1, m.referenceIds.size); assertFalse(m.handler.hasCallbacks(m.cleanupTask))
    }

    @Test fun kind28Serial() {
        val steps = ArrayList<Runnable>(); val s = SerialExecutor { steps.add(it) }
        s.execute { seen += 1 }; s.execute { seen += 2 }; steps.clear()
        run(s, 28); assertEquals(listOf(1), seen); assertEquals(1, steps.size)
        s.running.set(true); run(s, 28); assertEquals(listOf(1), seen)
        s.running.set(false); run(s, 99); assertEquals(listOf(1, 2), seen); assertEquals(1, steps.size)
    }
}
