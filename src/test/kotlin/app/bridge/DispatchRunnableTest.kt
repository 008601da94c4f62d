/*
 * Runs the runnable once per kind, each time with the owner, argument and extra that kind takes,
 * and checks the effects. The kinds cover a messaging service handling an intent, a label refresh
 * and a stream write. They also cover event scheduling, push delivery, a player's period queue,
 * audio track release and web view client callbacks sent over a channel.
 */
package app.bridge

import android.content.BroadcastReceiver.PendingResult
import android.content.Intent
import android.os.*
import android.webkit.*
import channel.Sink
import engine.*
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import scheduling.*
import sink.AudioTrackSink
import source.PeriodKey
import transport.*
import java.io.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()

    // Builds one runnable and runs it synchronously on the test thread.
    private fun run(owner: Any?, arg: Any?, extra: Any?, k: Int) = DispatchRunnable(owner, arg, extra, k).run()

    @Test fun kind0Service() {
        val service = object : com.google.firebase.messaging.FirebaseMessagingService() { override fun onMessageReceived(message: Intent) = error("x") }
        val done = com.google.android.gms.tasks.TaskCompletionSource<Any?>()
        // The handler's exception propagates, yet the completion source still ends with a null
        // result.
        assertThrows(IllegalStateException::class.java) { run(service, Intent(), done, 0) }; assertNull(done.task.result)
    }

    @Test fun kind1Label() {
        val state = LabelState(Controller(EntryStore())); val entry = Entry("e")
        for (made in listOf(entry, null))
            // Runs twice, once with an entry and once without; the argument string becomes the
            // label.
            run(LabelCallback(StateHolder(state)), "$made", object : EntrySource { override fun createEntry() = made; override fun getKey() = 7 }, 1)
        // The second run leaves the label "null" but keeps the first run's entry shown under key
        // 7. The two runs give two refreshes.
        assertEquals(listOf("null", mapOf(7 to entry), 2), listOf(state.label, state.controller.shown, state.controller.refreshCount))
    }

    @Test fun kind2Writer() {
        // The argument's bytes are written to the owner stream.
        val out = ByteArrayOutputStream().also { run(StreamWriter(it), byteArrayOf(1, 2), null, 2) }
        assertArrayEquals(byteArrayOf(1, 2), out.toByteArray())
        // An IOException from the stream does not escape run.
        run(StreamWriter(object : OutputStream() { override fun write(b: Int) = throw IOException() }), byteArrayOf(1), null, 2)
    }

    @Test fun kind3Constructor() {
        val warnings = ArrayList<String>(); EventScheduler.LOGGER.setFilter { warnings += it.message; false }
        val store = EventStore(); val scheduler = EventScheduler(mapOf("cct" to delivery.DeliveryBackend()), Guard(), store)
        // The four-argument constructor gives kind 3. Backend "cct" is registered and "none" is
        // not, and each run completes the continuation's task.
        val outcomes = listOf("cct", "none").map { n -> support.ResultContinuation(5).also { DispatchRunnable(scheduler, EventContext(n), it, Event("e", byteArrayOf())).run() }.scheduled.task }
        // The registered backend succeeds, and the missing one fails with
        // IllegalArgumentException.
        assertEquals(listOf(true, false), outcomes.map { it.isSuccessful }); assertTrue(outcomes[1].exception is IllegalArgumentException)
        EventScheduler.LOGGER.filter = null
        // The stored event gains sdk-version metadata.
        assertEquals("35", store.loadAll(EventContext("cct")).single().metadata["sdk-version"])
        // The missing backend also logs exactly one warning.
        assertEquals(listOf("Transport backend 'none' is not registered"), warnings)
    }

    // Builds a push message from string pairs, delivers it with kind 4, and checks that the
    // pending broadcast result was finished.
    private fun deliver(vararg data: Pair<String, String>) = PushMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }).also {
        val result = PendingResult(0, null, null, 0, false, false, null, 0, 0)
        run(it, app, result, 4); assertTrue(shadowOf(result).future.isDone)
    }

    @Test fun kind4Push() {
        // A message with a notification title is saved in the store and posted on the bus.
        val shown = deliver("google.message_id" to "1", "gcm.n.title" to "hi")
        assertEquals(listOf(shown, shown), listOf(MessageStore.getInstance().get("1"), events.MessageBus.instance.posted.last()))
        // With the keyguard locked, the data messages below are enqueued for the background
        // service.
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
        for ((id, high) in listOf("normal" to false, "high" to true)) {
            // The delivered priority is always high, so the background flag follows the original
            // priority: "normal" gives false and "high" gives true.
            deliver("google.message_id" to id, "google.original_priority" to id, "google.priority" to "high")
            val (intent, highPriority) = FlutterFirebaseMessagingBackgroundService.enqueued.last()
            // The enqueued intent carries the message parceled under "notification", and decoding
            // it recovers the id.
            val sent = parcels.ParcelCodec.decode((intent as Intent).getByteArrayExtra("notification"), PushMessage.CREATOR)
            // Without a notification part, these messages are not kept in the store.
            assertEquals(listOf(id, high, null), listOf(sent.messageId, highPriority, MessageStore.getInstance().get(id)))
        }
    }

    @Test fun kind5PeriodQueue() {
        val (a, b, target) = listOf("a", "b", "t").map(::PeriodKey)
        val player = playback.PlayerImpl(core.Timeline("a", "b"), 1)
        val analytics = analytics.AnalyticsCollector().apply { this.player = player }; val tracker = analytics.queueTracker
        for (keys in listOf(listOf(a, b), emptyList())) {
            // The first round passes keys a and b with target t. The second passes no keys, with b
            // as the extra.
            run(playback.PlayerHost(analytics), collect.ListBuilder().apply { keys.forEach { add(it) } }, if (keys.isEmpty()) b else target, 5)
            // After both rounds, the head is a, the target is t and the current period is b, even
            // though the second round passed b.
            assertEquals(listOf(keys, a, target, b), listOf(tracker.queue, tracker.headPeriod, tracker.targetPeriod, tracker.currentPeriod))
            player.currentPeriodIndex = 0
        }
        // Both timeline periods end up tracked.
        assertEquals(setOf(a, b), tracker.timelines.keys)
    }

    @Test fun kind6AudioTrack() {
        // Two releases are pending, and a single-thread pool is installed as the release executor.
        var released = 0; AudioTrackSink.pendingReleaseCount = 2
        val pool = java.util.concurrent.Executors.newSingleThreadExecutor().also { AudioTrackSink.releaseExecutor = it }
        // The executor must still be the same pool before each run; every run releases one track
        // and notifies the listener through the handler.
        repeat(2) { assertSame(pool, AudioTrackSink.releaseExecutor); run(android.media.AudioTrack.Builder().build(), Handler(), audio.AudioListener { released++ }, 6) }
        // Idling the main looper runs what was posted to the handler.
        shadowOf(Looper.getMainLooper()).idle()
        // After both releases, the pending count is zero and the pool is shut down and cleared.
        assertEquals(listOf(2, 0, true, null), listOf(released, AudioTrackSink.pendingReleaseCount, pool.isShutdown, AudioTrackSink.releaseExecutor))
    }

    @Test fun kinds7And8WebView() {
        val sink = Sink(); val manager = webview.InstanceManager(null); val state = ComponentState(sink, manager)
        val names = listOf("onReceivedClientCertRequest", "requestLoading"); val got = mutableListOf<Any?>()
        // Each handler records its callback name with the arguments decoded by the state's codec.
        for (n in names) sink.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$n") { m, _ -> got += n to state.codec().decodeMessage(m) }
        val client = webview.WebViewClientBridge(webview.WebViewClientApi(state)); val view = WebView(app)
        val cert = object : ClientCertRequest() {
            override fun getKeyTypes() = null; override fun getPrincipals() = null; override fun getHost() = ""
            override fun getPort() = 0; override fun ignore() {}; override fun cancel() {}
            override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}
        }
        val request = org.robolectric.util.ReflectionHelpers.createNullProxy(WebResourceRequest::class.java)
        // Before the client is added to the instance manager, kind 7 sends nothing.
        run(client, view, cert, 7); assertTrue(got.isEmpty())
        // Once the client is added, kind 7 sends the certificate request and kind 8 the loading
        // request.
        manager.addHostCreatedInstance(client); run(client, view, cert, 7); run(client, view, request, 8)
        // Each message decodes back to the same client, view and request objects.
        assertEquals(got, names.zip(listOf(listOf(client, view, cert), listOf(client, view, request))))
    }
}
