package app.dispatch

import analytics.*
import android.content.*
import android.os.*
import androidx.lifecycle.*
import audio.*
import bandwidth.*
import channel.*
import deferred.*
import errors.*
import host.*
import media.*
import messaging.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import player.*
import receivers.*
import stream.*
import util.*
import webview.*

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = mutableListOf<Any?>()
    private fun run(p: Any?, k: Int) = DispatchTask(p, k).run()

    @Test fun constructors() {
        val p = PlayerImpl(); val m = PlayerMessage({ _, _ -> }, 0, null)
        assertEquals(listOf(22 to m, 21 to p, 3 to "x"), listOf(DispatchTask(p, m), DispatchTask(p, 7), DispatchTask(3, "x", "y")).map { it.kind to it.payload })
    }

    @Test fun kind0() {
        val c = CompletionCounter(2) { seen += 1 }; run(c, 0); assertTrue(seen.isEmpty())
        run(c, 0); run(c, 0); assertEquals(1, seen.size); assertTrue(c.failure is IllegalStateException)
        CompletionCounter(1) { seen += 2 }.apply { cancel(); run(this, 0); assertEquals(1, remaining) }
    }

    @Test fun kind1() {
        fun owner(a: Int, b: Int) = run(lifecycle.ProcessLifecycleOwner().also { it.startedCounter = a; it.resumedCounter = b; it.registry.observers += LifecycleEventObserver { _, e -> seen += e } }, 1)
        owner(0, 0); assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), seen); owner(1, 0); owner(0, 1); assertEquals(3, seen.size)
    }

    @Test fun kind2() {
        val prefs = app.getSharedPreferences("q", 0); PreferenceQueue(prefs, "k", ",") { it.run() }.apply { add("a"); add("b") }
        assertEquals("a,b,", prefs.getString("k", null))
    }

    @Test fun kind3() {
        val r = ServiceRequest(Intent("act")); run(r, 3); run(r, 3); assertTrue(r.completion.task.isSuccessful)
        assertEquals("Service took too long to process intent: act finishing.", ShadowLog.getLogsForTag("FirebaseMessaging")[0].msg)
    }

    @Test fun kind4() {
        val a = DeferredAction { seen += 1 }; run(a, 4); run(a, 4); assertEquals(listOf(1, null), listOf(seen.size, a.action))
        val bad = DeferredAction { error("x") }; assertThrows(IllegalStateException::class.java) { run(bad, 4) }; assertNotNull(bad.action)
    }

    @Test fun oneLineKinds() {
        run(DeferredRunner().apply { defer { seen += 5 } }, 5)
        run(ResultCallback { seen += it }, 6)
        val ch = MessageChannel(Sink(), "c", StandardCodec(null), null).apply { runner = scheduling.TaskRunner { seen += it } }
        run(ch, 9); assertSame(ch, (seen[2] as tasks.ChannelTask).channel)
        run(Refresher { seen += 17 }, 17); assertEquals(listOf(5, null, seen[2], 17), seen)
        HandlerThread("t").apply { start(); run(this, 7); join(2000); assertFalse(isAlive) }
        assertTrue(HostController().apply { run(this, 8) }.stopped && HostController().apply { run(SessionHost(this), 15) }.stopped)
        assertFalse(io.flutter.plugin.platform.PlatformViewState().apply { applyFlag(true); run(this, 10) }.flag)
        assertEquals(1, UpdateTracker(2).apply { run(this, 16) }.pendingUpdates)
    }

    @Test fun kind11() {
        val fm = com.google.firebase.messaging.FirebaseMessaging(app); fun entry(on: Boolean) = mapOf(ListenerKey(AutoInitSettings(fm, on)) to 1).entries.first()
        run(entry(false), 11); assertNull(fm.sync); run(entry(true), 11); assertNotNull(fm.sync)
    }

    @Test fun kinds12And13() {
        val r = AudioReceiver(Handler(), AudioReceiver.Listener { r, p -> seen += r to p })
        run(r, 13); assertTrue(seen.isEmpty()); r.state.active = true; run(r, 13); assertEquals(listOf(3 to false), seen)
        app.registerReceiver(r, IntentFilter("n")); run(ReceiverRegistration(app, r), 12); assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === r })
    }

    @Test fun kind14() {
        shadowOf(app.getSystemService(android.telephony.TelephonyManager::class.java)).setNetworkCountryIso("kr")
        val o = NetworkTypeObserver().apply { updateNetworkType(3) }
        fun update(m: BandwidthMeter?) = run(NetworkTypeUpdate(java.lang.ref.WeakReference<MeterListener>(m?.let(::MeterListener)), o), 14)
        val m = BandwidthMeter(app, true).apply { addEventListener { e, b, r -> seen += "$e $b $r" }; sampleBytes = 5; samples.addSample(1, 1f) }
        update(m); update(null); assertEquals(listOf(3, "KR", true), listOf(m.networkType, m.countryCode, m.samples.entries.isEmpty()))
        o.updateNetworkType(1); update(m); assertEquals(1, m.networkType); assertEquals(listOf("0 5 200000"), seen)
    }

    @Test fun kinds18And19() {
        run(selection.SelectionRequest { seen += it.message }, 18); run(prompt.PromptRequest { seen += it.message }, 19)
        assertEquals(List(2) { "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context." }, seen)
    }

    @Test fun kind20() {
        val s = AudioSessionState(HandlerWrapper(Handler())) { seen += it }; run(PlayerCore(app, s), 20); ShadowLooper.idleMainLooper()
        assertTrue(s.audioSessionId > 0); assertEquals(listOf(s.audioSessionId), seen)
    }

    @Test fun kinds21To25() {
        val l = AnalyticsListener { k, _ -> seen += k }; val c = AnalyticsCollector().apply { listeners.add(l) }
        val t = DispatchTask(PlayerImpl(c), 0); t.run(); run(c, 24); t.run()
        run(ListenerSet().apply { add(l); add(l) }, 25); assertEquals(listOf(15, 23, 26, 26), seen)
    }

    @Test fun kind22() {
        val e = PlayerException("bad"); ErrorReporter.handler = { seen += it }
        val ok = PlayerMessage({ t, c -> seen += t to c }, 4, "x"); val bad = PlayerMessage({ _, _ -> throw e }, 1, null)
        run(ok, 22); run(bad, 22); ErrorReporter.handler = null; assertEquals(listOf(4 to "x", e), seen); assertTrue(ok.isProcessed && bad.isProcessed)
        assertSame(e, ShadowLog.getLogsForTag("ExoPlayerImplInternal")[0].throwable)
    }

    @Test fun kind23() {
        support.StartRequest { seen += 1 }.apply { pending = true; run(this, 23); run(this, 23); assertEquals(listOf(1, true), listOf(seen.size, started)) }
    }

    @Test fun kind26() {
        val st = StreamState(); val s = StreamSession(holders.ValueHolder(st)).apply { idleTimeMs = 299_999 }; run(s, 26); assertFalse(st.needsRefresh)
        s.idleTimeMs = 300_000; run(s, 26); assertTrue(st.needsRefresh); assertEquals(0L, s.idleTimeMs)
    }

    @Test fun kind27() {
        val m = InstanceManager(InstanceManagerApi(Sink().apply { setMessageHandler(ReplyHandler.CHANNELS[4]) { b, _ -> seen += StandardCodec(null).decodeMessage(b) } }))
        val task = m.cleanupTask; fun drop(id: Long) { m.addInstance(Any(), id); m.handler.removeCallbacks(task); m.weakInstances[id]!!.enqueue(); run(m, 27) }
        drop(7); assertEquals(listOf(listOf(7L)), seen); assertTrue(m.referenceIds.isEmpty() && m.strongInstances.isEmpty())
        assertTrue(m.handler.hasCallbacks(task)); m.close(); drop(8); assertEquals(1, m.referenceIds.size); assertFalse(m.handler.hasCallbacks(task))
    }

    @Test fun kind28() {
        val s = executors.SerialExecutor { seen += 0 }.apply { queue.add { seen += 1 }; queue.add { seen += 2 } }; run(s, 28); assertEquals(listOf(1, 0), seen)
        s.running.set(true); run(s, 28); assertEquals(listOf(1, 0), seen)
        s.running.set(false); run(s, 99); assertEquals(listOf(1, 0, 2), seen)
    }
}
