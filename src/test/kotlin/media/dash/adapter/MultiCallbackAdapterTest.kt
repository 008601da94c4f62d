package media.dash.adapter

import android.net.Uri
import android.os.*
import androidx.datastore.preferences.protobuf.k_2
import channel.Sink
import client.*
import com.google.android.gms.tasks.*
import common.*
import dash.Player
import datasource.*
import flow.Flow
import flow.Scope
import hls.StreamPeriod
import kotlinx.coroutines.runBlocking
import loader.*
import manifest.*
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import request.ParcelableRequest
import source.*
import java.io.*
import java.net.*
import java.nio.ByteBuffer
import java.util.concurrent.*
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MultiCallbackAdapterTest {
    @get:Rule val tmp = TemporaryFolder()
    private val unset = Player.TIME_UNSET
    private val player = Player(Uri.EMPTY) { _, _ -> null }.apply { ntpHost = "127.0.0.1" }
    private val adapter = MultiCallbackAdapter(player, 0)
    private val events = mutableListOf<List<Any?>>()

    init { player.eventDispatcher.listeners.add { n, i, a -> events += listOf(n, i.loadDurationMs, i.bytesLoaded) + a } }

    private fun file(text: String) = Uri.fromFile(tmp.newFile().apply { writeText(text) })
    private fun chunk(result: Any?) = Chunk(DataSource(), file("x"), 4) { _, _ -> result }.apply { load() }
    private fun dash(vararg starts: Long, dynamic: Boolean = false, publishMs: Long = 0, location: Uri? = null, timing: UtcTiming? = null) =
        Manifest(starts.map { Period(it) }, dynamic, publishMs, location, timing)
    private fun complete(m: Manifest, time: Long = 0) = chunk(m).also { adapter.onLoadCompleted(it, time, 100) }
    private fun sync(scheme: String?, value: String? = null): Long {
        player.timeOffsetMs = unset
        complete(dash(0, dynamic = true, timing = scheme?.let { UtcTiming("urn:mpeg:dash:utc:$it", value) }), 1000)
        return player.timeOffsetMs
    }

    @Test fun onCompleteCountsDownPerTask() {
        val latch = CountDownLatch(3)
        MultiCallbackAdapter(latch, 0).run { onComplete(Tasks.forResult<Any?>(1)); onComplete(Tasks.forException<Any?>(Exception())) }
        assertEquals(1, latch.count)
    }

    @Test fun acceptSendsRequestOneWay() {
        var seen: List<Any?>? = null
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also {
                data.enforceInterface("svc"); seen = listOf(code, flags, data.readInt(), ParcelableRequest.CREATOR.createFromParcel(data).name)
            }
        }
        val client = object : ServiceClient(null, null, 0, null, null, null, 0) {
            override fun createInterface(b: IBinder?) = null
            override fun getServiceDescriptor() = ""
            override fun getStartServiceAction() = ""
            override fun getService() = ServiceProxy(binder, "svc")
        }
        val source = TaskCompletionSource<Void?>()
        MultiCallbackAdapter(ParcelableRequest("r", 5), 0).accept(client, source)
        assertEquals(listOf(1, 1, 1, "r"), seen); assertTrue(source.task.isSuccessful)
    }

    @Test fun staticManifestAppliedWithShiftedIdsAndUri() {
        player.manifest = dash(0, 10, 20)
        val c = chunk(dash(0)); player.manifestUri = c.dataSpec.uri
        val m = complete(dash(10, 20, location = Uri.parse("http://b")), 1000).result
        assertEquals(listOf(m, false, 900L, 1, listOf(1, 2), c.dataSpec.uri), listOf(player.manifest, player.dynamicManifest,
            player.manifestLoadStartMs, player.periodIdOffset, player.timeline.uids.toList(), player.manifestUri))
        adapter.onLoadCompleted(c, 0, 0)
        assertEquals(listOf("loadCompleted", c.dataSource.lastUri), listOf(events[0][0], player.manifestUri))
    }

    @Test fun newerDynamicManifestApplied() {
        player.lastPublishTimeUs = 5_000_000; player.reloadAttempts = 2; player.timeOffsetMs = 0
        val m = complete(dash(0, dynamic = true, publishMs = 5001)).result
        assertEquals(listOf(m, 0, true), listOf(player.manifest, player.reloadAttempts, player.dynamicManifest))
        assertTrue(player.handler.hasCallbacks(player.refreshRunnable))
    }

    @Test fun staleOrOutOfSyncManifestRetriedThenFatal() {
        val old = dash(0, 10); player.manifest = old; player.lastPublishTimeUs = 5_000_000
        val delays = List(3) {
            complete(dash(0, 10, dynamic = true, publishMs = 5000))
            shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis().also { player.handler.removeCallbacks(player.refreshRunnable) }
        }.map { it - SystemClock.uptimeMillis() }
        complete(dash(0, dynamic = true, publishMs = 9999))
        assertEquals(listOf(0L, 1000L, 2000L), delays); assertTrue(player.fatalError is k_2); assertSame(old, player.manifest)
    }

    @Test fun utcTimingSchemeChoosesClock() {
        val now = SystemClock.elapsedRealtime(); val t = "1970-01-01T00:00:10"
        assertEquals(listOf(9000L, unset, 10000 - now, 10000 - now, unset), listOf(sync("direct:2014", t + "Z"), sync("direct:2012", "bad"),
            sync("http-iso:2014", "${file("$t+00:00")}"), sync("http-xsdate:2012", "${file(t)}"), sync("x")))
        assertEquals("Unsupported UTC timing scheme", ShadowLog.getLogsForTag("DashMediaSource").last().throwable.message)
    }

    @Test fun ntpOrNoTimingStartsTimeSync() {
        val server = DatagramSocket(0, InetAddress.getLoopbackAddress()); player.ntpPort = server.localPort
        thread { server.use { s -> repeat(2) { val p = DatagramPacket(ByteArray(48), 48); s.receive(p); ByteBuffer.wrap(p.data).putInt(40, (2208988800L + 30).toInt()); s.send(p) } } }
        val offset = 30000 - SystemClock.elapsedRealtime()
        assertEquals(listOf(offset, offset), listOf(sync("ntp:2014"), sync(null)))
    }

    @Test fun loadErrorFatalCauseAnywhereElseGrowingRetry() {
        val c = chunk(null)
        listOf(MalformedContentException(null, null), FileNotFoundException(), BlockedRequestException(null), UnexpectedLoadException(Exception()), DataSourceException(2008))
            .forEach { assertSame(Loader.FATAL_ERROR, adapter.onLoadError(c, 0, 0, IOException(it), 1)) }
        assertEquals(listOf(0L, 2000L, 5000L), listOf(1, 3, 7).map { adapter.onLoadError(c, 0, 0, IOException(DataSourceException(1)), it).retryDelayMs })
        assertEquals(listOf(true, false), listOf(events[0].last(), events[5].last()))
    }

    @Test fun loadStartedAndCanceledReported() {
        val c = chunk(null)
        adapter.onLoadStarted(c, 5, 7, 0); adapter.onLoadStarted(c, 5, 7, 2); adapter.onLoadCanceled(c, 9, 4, true)
        assertEquals(listOf("loadStarted", 0L, 0L, 4, -1, null, 0, null, unset, unset, 0), events[0])
        assertEquals(listOf(listOf<Any>(7L, 1L, 2), listOf<Any>(4L, 1L, 4)), events.drop(1).map { listOf(it[1], it[2], it.last()) })
    }

    @Test fun messengerCallsGoToSink() {
        val m = MultiCallbackAdapter(Sink(), 0); val got = LinkedBlockingQueue<Any>(); val buf = ByteBuffer.allocate(1)
        m.setMessageHandler("a") { msg, reply -> reply.reply(msg) }
        m.setMessageHandler("b", { msg, _ -> got += msg!! }, m.createQueue(messaging.Message()))
        m.send("a", buf) { got += it!! }
        m.setMessageHandler("a", null); m.send("a", buf) { got += it ?: "none" }; m.send("b", buf)
        assertEquals(listOf(buf, "none", buf), List(3) { got.poll(5, TimeUnit.SECONDS) })
    }

    @Test fun streamPeriodContinueAndPrepare() {
        val calls = mutableListOf<String>(); val s = List(2) { StreamPeriod.Stream() }
        val period = StreamPeriod(object : StreamPeriod.Callback {
            override fun onPrepared(period: StreamPeriod) { calls += "prepared" }
            override fun onContinueRequested(period: StreamPeriod) { calls += "continue" }
        }, *s.toTypedArray())
        val m = MultiCallbackAdapter(period, 0); val g = List(3) { TrackGroup("$it") }
        m.onContinueRequested(object : Loading {})
        s[0].trackGroups = TrackGroups(g[0], g[1]); m.onStreamPrepared()
        s[1].trackGroups = TrackGroups(g[2]); m.onStreamPrepared()
        assertEquals(listOf("continue", "prepared"), calls); assertEquals(g, List(3) { period.trackGroups.get(it) })
    }

    @Test fun collectRunsBlockOrTargetFlow() = runBlocking<Unit> {
        val got = mutableListOf<Any?>(); var kept: Scope? = null
        MultiCallbackAdapter { s: Scope -> kept = s; s.emit(1) }.collect { got += it }
        MultiCallbackAdapter(object : Flow { override suspend fun collect(collector: Scope) = collector.emit(2) }, 0).collect { got += it }
        assertEquals(listOf(1, 2), got)
        assertThrows(IllegalStateException::class.java) { runBlocking { kept!!.emit(3) } }
    }

    @Test fun handleAndTrivialCalls() {
        val target = object : callable.Invoker, provider.Target { override fun invoke(arg: Any?) = listOf(arg) }
        val m = MultiCallbackAdapter(target, 0); val r = object : handler.Request {}
        assertEquals(listOf(listOf(r), target, Constants.DEFAULT_UUID, 1, null), listOf(m.handle(r), m.provider(), m.uuid(), m.version(), m.details()))
    }
}
