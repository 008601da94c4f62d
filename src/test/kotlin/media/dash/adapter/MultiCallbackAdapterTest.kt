/*
 * Drives MultiCallbackAdapter, which wraps a target object and forwards each call to the role that
 * target plays: DASH player loader callbacks, a request sent over a binder, a binary messenger, a
 * stream period, a flow, a latch and an invoker. Most tests share one dash.Player. Its listener
 * appends each event's name, load duration, bytes loaded and arguments to events, and the tests
 * feed it Chunks loaded from temporary files.
 */
package media.dash.adapter

import android.net.Uri
import android.os.*
import com.google.android.gms.tasks.*
import common.*
import datasource.*
import hls.StreamPeriod
import loader.*
import manifest.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import source.*
import java.io.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class MultiCallbackAdapterTest {
    private val unset = dash.Player.TIME_UNSET
    private val events = mutableListOf<List<Any?>>()
    private val player = dash.Player(Uri.EMPTY) { _, _ -> null }.apply {
        ntpHost = ""; ntpPort = -1
        eventDispatcher.listeners.add { n, i, a -> events += listOf(n, i.loadDurationMs, i.bytesLoaded) + a }
    }
    private val adapter = MultiCallbackAdapter(player, 0)

    private fun file(text: String) = Uri.fromFile(File.createTempFile("mpd", null).apply { deleteOnExit(); writeText(text) })
    private fun chunk(result: Any?) = Chunk(DataSource(), file("x"), 4) { _, _ -> result }.apply { load() }
    private fun ps(vararg s: Long) = s.map { Period(it) }
    // staticManifest expects these to give manifestLoadStartMs 900, that is 1000 - 100.
    private fun complete(m: Manifest) = chunk(m).also { adapter.onLoadCompleted(it, 1000, 100) }
    // Clears timeOffsetMs and completes a dynamic one-period manifest. Its UTC timing scheme is
    // urn:mpeg:dash:utc: plus the suffix, or it has none when the suffix is null. Returns the
    // offset the player ended with.
    private fun sync(scheme: String?, value: String? = null) = player.run {
        timeOffsetMs = unset
        complete(Manifest(ps(0), true, utcTiming = scheme?.let { UtcTiming("urn:mpeg:dash:utc:$it", value) }))
        timeOffsetMs
    }

    @Test fun acceptSendsOneWay() {
        var seen = listOf<Any?>()
        val client = auth.internal.AuthorizationClient(null, Looper.getMainLooper(), null, null, null)
        client.onServiceConnected(null, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also {
                data.enforceInterface(client.serviceDescriptor)
                seen = listOf(code, flags, data.readInt(), data.readString(), data.readInt())
            }
        })
        // accept is expected to send transaction 1 with the one-way flag 1, writing presence
        // marker 1, "r" and 5, and to complete the task successfully.
        val task = TaskCompletionSource<Void?>().also { MultiCallbackAdapter(request.ParcelableRequest("r", 5), 0).accept(client, it) }.task
        assertEquals(listOf(1, 1, 1, "r", 5, true), seen + task.isSuccessful)
    }

    @Test fun staticManifest(): Unit = with(player) {
        manifest = Manifest(ps(0, 10, 20))
        val c = chunk(Manifest(ps(0))); manifestUri = c.dataSpec.uri
        // Going from periods 0, 10, 20 to 10, 20 drops one leading period, so periodIdOffset is 1
        // and the uids are 1 and 2. manifestUri keeps c's URI despite the new location.
        val m = complete(Manifest(ps(10, 20), location = Uri.EMPTY)).result
        assertEquals(listOf(m, false, 900L, 1, listOf(1, 2), c.dataSpec.uri),
            listOf(manifest, dynamicManifest, manifestLoadStartMs, periodIdOffset, timeline.uids.toList(), manifestUri))
        adapter.onLoadCompleted(c, 0, 0)
        assertEquals(listOf("loadCompleted", c.dataSource.lastUri), listOf(events[0][0], manifestUri))
    }

    @Test fun dynamicManifest(): Unit = with(player) {
        manifest = Manifest(ps(0, 10)); lastPublishTimeUs = 5_000_000; timeOffsetMs = 0
        fun delay(m: Manifest) = complete(m).run { org.robolectric.Shadows.shadowOf(handler.looper).lastScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() }
        // With lastPublishTimeUs 5_000_000, each manifest published at 5000 is expected to push
        // its reload further out: 0, 1000, then 2000 ms.
        assertEquals(listOf(0L, 1000L, 2000L), List(3) { delay(Manifest(ps(0, 10), true, 5000)) })
        complete(Manifest(ps(0), true, 9999))
        assertTrue(fatalError is dash.DashManifestStaleException); assertFalse(manifest.dynamic)
        val m = Manifest(ps(0, 10), true, 5001)
        // Publish time 5001 is newer, so the manifest is taken, reloadAttempts returns to 0 and
        // the reload is 5000 ms ahead.
        assertEquals(listOf(5000L, m, 0), listOf(delay(m), manifest, reloadAttempts))
    }

    @Test fun utcTimingScheme() {
        // The http schemes read the time from a file, giving 10 s minus the real elapsedRealtime.
        // direct:2014 gives 10000 - 1000 = 9000, matching the 1000 that complete passes. A bad
        // value or an unknown scheme leaves the offset unset.
        val now = 10000 - SystemClock.elapsedRealtime(); val t = "1970-01-01T00:00:10"
        assertEquals(listOf(9000L, unset, now, now, unset), listOf(sync("direct:2014", t + "Z"), sync("direct:2012", "bad"),
            sync("http-iso:2014", "${file("$t+00:00")}"), sync("http-xsdate:2012", "${file(t)}"), sync("x")))
        assertEquals("Unsupported UTC timing scheme", org.robolectric.shadows.ShadowLog.getLogsForTag("DashMediaSource").last().throwable.message)
        // startTimeSync throws on port -1
        for (s in listOf("ntp:2014", null)) assertThrows(IllegalArgumentException::class.java) { sync(s) }
    }

    @Test fun loadEvents(): Unit = with(adapter) {
        val c = chunk(null)
        onLoadStarted(c, 5, 7, 0); onLoadStarted(c, 5, 7, 2); onLoadCanceled(c, 9, 4, true)
        assertEquals(listOf("loadStarted", 0L, 0L, 4, -1, null, 0, null, unset, unset, 0), events[0])
        assertEquals(listOf<Any>(7L, 1L, 2, 4L, 1L, 4), events.drop(1).flatMap { listOf(it[1], it[2], it.last()) })
        listOf(MalformedContentException(null, null), FileNotFoundException(), BlockedRequestException(null), UnexpectedLoadException(Exception()), DataSourceException(2008))
            .forEach { assertSame(Loader.FATAL_ERROR, onLoadError(c, 0, 0, IOException(it), 1)) }
        // The delay grows with the last argument: 3 gives 2000 ms, 7 gives 5000 ms.
        assertEquals(listOf(2000L, 5000L), listOf(3, 7).map { onLoadError(c, 0, 0, IOException(DataSourceException(1)), it).retryDelayMs })
        // Events 0 to 2 are the starts and the cancel, 3 to 7 the fatal errors, and 8 and 9 the
        // retries; an error event ends with true when fatal.
        assertEquals(listOf(true, false), listOf(events[3].last(), events[8].last()))
    }

    @Test fun messenger(): Unit = with(MultiCallbackAdapter(channel.Sink(), 0)) {
        val got = LinkedBlockingQueue<Any>(); val buf = java.nio.ByteBuffer.allocate(1)
        setMessageHandler("a") { msg, reply -> reply.reply(msg) }
        // Null options give a single-thread executor in Sink, so b's handler runs off the test
        // thread; hence the poll with a timeout.
        setMessageHandler("b", { msg, _ -> got += msg!! }, createQueue(null))
        send("a", buf) { got += it!! }; send("b", buf)
        assertEquals(listOf(buf, buf), List(2) { got.poll(5, TimeUnit.SECONDS) })
    }

    @Test fun streamPeriod() {
        val calls = mutableListOf<Any>(); val s = Array(2) { StreamPeriod.Stream() }; val g = List(3) { TrackGroup("$it") }
        val p = StreamPeriod(object : StreamPeriod.Callback {
            override fun onPrepared(period: StreamPeriod) { calls.add(List(3) { period.trackGroups.get(it) }) }
            override fun onContinueRequested(period: StreamPeriod) { calls += period }
        }, *s)
        MultiCallbackAdapter(p, 0).run {
            onContinueRequested(object : Loading {})
            // onPrepared must fire only after both streams are ready, with groups in stream order;
            // an earlier call would add an entry to calls.
            s[0].trackGroups = TrackGroups(g[0], g[1]); onStreamPrepared()
            s[1].trackGroups = TrackGroups(g[2]); onStreamPrepared()
        }
        assertEquals(listOf(p, g), calls)
    }

    @Test fun collect() = kotlinx.coroutines.runBlocking<Unit> {
        val got = mutableListOf<Any?>(); var kept: flow.Scope? = null
        MultiCallbackAdapter { kept = it; it.emit(1) }.collect { got += it }
        MultiCallbackAdapter(MultiCallbackAdapter { it.emit(2) }, 0).collect { got += it }
        assertEquals(listOf(1, 2), got)
        assertTrue(runCatching { kept!!.emit(3) }.exceptionOrNull() is IllegalStateException)
    }

    @Test fun onCompleteHandleAndAccessors() {
        val latch = CountDownLatch(3); val r = object : handler.Request {}
        // Both the successful and the failed task count down, leaving 1 of 3.
        MultiCallbackAdapter(latch, 0).run { onComplete(Tasks.forResult(1)); onComplete(Tasks.forException(Exception())) }
        val target = object : callable.Invoker, provider.Target { override fun invoke(arg: Any?) = listOf(arg) }
        MultiCallbackAdapter(target, 0).run {
            assertEquals(listOf(1L, listOf(r), target, Constants.DEFAULT_UUID, 1, null), listOf(latch.count, handle(r), provider(), uuid(), version(), details()))
        }
    }
}
