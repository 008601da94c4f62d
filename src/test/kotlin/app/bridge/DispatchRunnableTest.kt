package app.bridge

import analytics.AnalyticsCollector
import android.app.KeyguardManager
import android.content.BroadcastReceiver.PendingResult
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.*
import android.webkit.*
import channel.Sink
import collect.ListBuilder
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessagingService
import engine.*
import events.MessageBus
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import scheduling.*
import sink.AudioTrackSink
import source.PeriodKey
import transport.*
import java.io.*
import java.util.concurrent.Executors
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun run(owner: Any?, argument: Any?, extra: Any?, kind: Int) = DispatchRunnable(owner, argument, extra, kind).run()

    @Test fun serviceHandlesTheIntentAndAlwaysCompletes() {
        val service = object : FirebaseMessagingService() { override fun onMessageReceived(message: Intent) = check(message.action == "ok") }
        val done = TaskCompletionSource<Any?>().also { run(service, Intent("ok"), it, 0) }
        val failed = TaskCompletionSource<Any?>()
        assertThrows(IllegalStateException::class.java) { run(service, Intent("bad"), failed, 0) }
        assertTrue(done.task.isComplete && failed.task.isComplete)
    }

    @Test fun labelCachesANewEntryAndRefreshes() {
        val state = LabelState(Controller(EntryStore()))
        val entry = Entry("e")
        for (made in listOf(entry, null)) run(LabelCallback(StateHolder(state)), "$made", object : EntrySource {
            override fun createEntry() = made
            override fun getKey() = 7
        }, 1)
        assertEquals(listOf("null", mapOf(7 to entry), 2), listOf(state.label, state.controller.shown, state.controller.refreshCount))
    }

    @Test fun writerWritesAndSwallowsAFailure() {
        val out = ByteArrayOutputStream().also { run(StreamWriter(it), byteArrayOf(1, 2), null, 2) }
        assertArrayEquals(byteArrayOf(1, 2), out.toByteArray())
        run(StreamWriter(object : OutputStream() { override fun write(b: Int) = throw IOException() }), byteArrayOf(1), null, 2)
    }

    @Test fun schedulerPersistsTheDecoratedEvent() {
        val log = ByteArrayOutputStream()
        val handler = StreamHandler(log, SimpleFormatter()).also { EventScheduler.LOGGER.addHandler(it) }
        val store = EventStore()
        val scheduler = EventScheduler(mapOf("cct" to delivery.DeliveryBackend()), Guard(), store)
        DispatchRunnable(scheduler, EventContext("cct"), null, Event("e", byteArrayOf())).run()
        DispatchRunnable(scheduler, EventContext("none"), null, Event("e", byteArrayOf())).run()
        handler.flush()
        assertEquals("35", store.loadAll(EventContext("cct")).single().metadata["sdk-version"])
        assertTrue(log.toString().contains("Transport backend 'none' is not registered"))
    }

    private fun deliver(vararg data: Pair<String, String>) = PushMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }).also {
        val result = PendingResult(0, null, null, 0, false, false, null, 0, 0)
        run(it, app, result, 4)
        assertTrue(shadowOf(result).future.isDone)
    }

    @Test fun pushMessageGoesToTheBusOrTheBackgroundService() {
        val shown = deliver("google.message_id" to "1", "gcm.n.title" to "hi")
        assertEquals(listOf(shown, shown), listOf(MessageStore.getInstance().get("1"), MessageBus.instance.posted.last()))
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        for ((original, high) in listOf("normal" to false, "high" to true)) {
            deliver("google.message_id" to original, "google.original_priority" to original, "google.priority" to "high")
            val (intent, highPriority) = FlutterFirebaseMessagingBackgroundService.enqueued.last()
            val sent = parcels.ParcelCodec.decode((intent as Intent).getByteArrayExtra("notification"), PushMessage.CREATOR)
            assertEquals(listOf(original, high, null), listOf(sent.messageId, highPriority, MessageStore.getInstance().get(original)))
        }
    }

    @Test fun periodQueueIsReplaced() {
        val (a, b, target) = listOf(PeriodKey("a"), PeriodKey("b"), PeriodKey("t"))
        val player = playback.PlayerImpl(core.Timeline("a", "b"), 1)
        val analytics = AnalyticsCollector().apply { this.player = player }
        val tracker = analytics.queueTracker
        for ((keys, index) in listOf(listOf(a, b) to 0, emptyList<PeriodKey>() to 1)) {
            run(playback.PlayerHost(analytics), ListBuilder().apply { keys.forEach { add(it) } }, if (keys.isEmpty()) b else target, 5)
            assertEquals(listOf(keys, a, target, b), listOf(tracker.queue, tracker.headPeriod, tracker.targetPeriod, tracker.currentPeriod))
            player.currentPeriodIndex = index
        }
        assertEquals(setOf(a, b), tracker.timelines.keys)
    }

    @Test fun audioTrackReleaseCountsDownThePool() {
        var released = 0
        val pool = Executors.newSingleThreadExecutor()
        AudioTrackSink.pendingReleaseCount = 2
        AudioTrackSink.releaseExecutor = pool
        repeat(2) {
            assertSame(pool, AudioTrackSink.releaseExecutor)
            run(AudioTrack.Builder().build(), Handler(Looper.getMainLooper()), audio.AudioListener { released++ }, 6)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2, 0, true, null), listOf(released, AudioTrackSink.pendingReleaseCount, pool.isShutdown, AudioTrackSink.releaseExecutor))
    }

    @Test fun webViewClientSendsItsArgumentsToDart() {
        val sink = Sink()
        val state = ComponentState(sink, webview.InstanceManager(null))
        val got = mutableMapOf<String, Any?>()
        for (name in listOf("onReceivedClientCertRequest", "requestLoading"))
            sink.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.$name") { m, _ -> got[name] = state.codec().decodeMessage(m) }
        val client = webview.WebViewClientBridge(webview.WebViewClientApi(state))
        val view = WebView(app)
        val cert = object : ClientCertRequest() {
            override fun getKeyTypes(): Array<String>? = null; override fun getPrincipals() = null; override fun getHost() = ""
            override fun getPort() = 0; override fun ignore() {}; override fun cancel() {}
            override fun proceed(key: java.security.PrivateKey?, chain: Array<java.security.cert.X509Certificate>?) {}
        }
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.EMPTY; override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = mapOf<String, String>()
        }
        run(client, view, cert, 7)
        assertTrue(got.isEmpty())
        (state.instanceManager as webview.InstanceManager).addHostCreatedInstance(client)
        run(client, view, cert, 7)
        run(client, view, request, 8)
        assertEquals(mapOf("onReceivedClientCertRequest" to listOf(client, view, cert), "requestLoading" to listOf(client, view, request)), got)
    }
}
