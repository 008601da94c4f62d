/*
 * Adapts one untyped target to many callback interfaces: each method casts target to the one type
 * it needs, so a given instance can only serve the callbacks that match what it was built with,
 * and any other call throws ClassCastException. Most of the logic is the manifest loader path,
 * where onLoadStarted, onLoadCompleted and onLoadError report to the Player's event dispatcher.
 * onLoadCompleted also decides whether to accept, retry or fail a manifest, then picks a
 * clock-sync route. The Player's manifest, reloadAttempts, manifestUri and timeOffsetMs are shared
 * with the Player's own methods.
 */
package media.dash.adapter

import android.os.Parcel
import callable.Invoker
import channel.Sink
import client.ServiceClient
import client.ServiceProxy
import collector.ContextCollector
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import common.Constants
import common.MalformedContentException
import common.TrackGroup
import dash.DashManifestStaleException
import dash.IsoDateParser
import dash.Player
import datasource.BlockedRequestException
import datasource.DataSourceException
import flow.Collectable
import flow.Flow
import flow.Scope
import handler.Request
import handler.RequestHandler
import hls.StreamPeriod
import loader.Chunk
import loader.LoadErrorAction
import loader.Loadable
import loader.Loader
import loader.LoaderCallback
import loader.UnexpectedLoadException
import manifest.Manifest
import messaging.Descriptor
import messaging.Encoding
import messaging.Message
import messaging.Messenger
import operators.ScopeAdapter
import parser.TimeParser
import provider.Target
import provider.TargetDetails
import queue.Value
import request.ParcelableRequest
import source.ContinueCallback
import source.Event
import source.LoadEventInfo
import source.Loading
import source.TrackGroups
import util.Logger
import util.Util
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Objects
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext

/**
 * The kind value is read only by collect, where 7 selects the suspend-lambda branch and every
 * other value treats target as a Flow.
 */
class MultiCallbackAdapter(
    val target: Any,
    val kind: Int
) :
    LoaderCallback,
    OnCompleteListener<Any?>,
    Collectable,
    Messenger,
    RequestHandler,
    ContinueCallback,
    RemoteCall<ServiceClient, TaskCompletionSource<Void?>> {

    /**
     * Stores the block itself as target and fixes kind at 7, so collect takes the lambda branch.
     */
    constructor(block: suspend (Scope) -> Unit) : this(block, 7)

    /**
     * Counts the latch down once per completed task, whether it succeeded or failed, so a thread
     * waiting on the latch wakes when the count reaches zero.
     */
    override fun onComplete(task: Task<Any?>) {
        (target as CountDownLatch).countDown()
    }

    override fun accept(client: ServiceClient, source: TaskCompletionSource<Void?>) {
        val proxy = client.getService() as ServiceProxy
        val request = target as ParcelableRequest
        val parcel = Parcel.obtain()
        // The token and then 1 are written ahead of the request body, as generated AIDL stubs do
        // for a non-null Parcelable argument.
        parcel.writeInterfaceToken(proxy.descriptor)
        parcel.writeInt(1)
        request.writeToParcel(parcel, 0)
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY and the reply parcel is null, so the call does not
            // wait for the remote side. If transact throws, the parcel is still recycled but
            // setResult is never reached.
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        source.setResult(null)
    }

    // Loader

    override fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, canceled: Boolean) {
        (target as Player).onLoadCanceled(loadable as Chunk, elapsedRealtimeMs, loadDurationMs)
    }

    override fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val chunk = loadable as Chunk
        val player = (target as Player)
        val loadEventInfo = LoadEventInfo(chunk.dataSpec, chunk.dataSource.lastUri, chunk.dataSource.lastResponseHeaders, elapsedRealtimeMs, loadDurationMs, chunk.dataSource.bytesLoaded)
        player.eventDispatcher.loadCompleted(loadEventInfo, chunk.type)
        val newManifest = chunk.result as Manifest
        // Counts the old periods that start before the new manifest's first period. Example: old
        // starts 0, 10000 and 20000 ms with a new first start of 20000 gives 2, which is later
        // added to periodIdOffset.
        var firstPeriodIndex = 0
        val manifest = player.manifest
        val previousPeriodCount = if (manifest == null) 0 else manifest.periods.size
        val newFirstPeriodStartMs = newManifest.getPeriod(0).startMs
        while (firstPeriodIndex < previousPeriodCount && player.manifest.getPeriod(firstPeriodIndex).startMs < newFirstPeriodStartMs) {
            firstPeriodIndex++
        }

        // The label lets return@BLOCK leave only this block and go on to accept the manifest,
        // while a plain return leaves the whole method and keeps the old manifest.
        if (newManifest.dynamic) run BLOCK@{
            // Out of sync when more old periods remain than the new manifest holds. Example: 3 old
            // periods, index 0 and 2 new periods leads to a warning and a retry.
            if (previousPeriodCount - firstPeriodIndex > newManifest.periods.size) {
                Logger.warn(TAG, "Loaded out of sync manifest")
            } else {
                val publishTimeMs = player.lastPublishTimeUs
                // Multiplying by 1000 turns the millisecond publish time into microseconds before
                // comparing. The manifest is accepted when no earlier publish time is known or
                // when it is strictly newer. An equal or older time counts as stale.
                if (publishTimeMs == TIME_UNSET || newManifest.publishTimeMs * 1000L > publishTimeMs) {
                    player.reloadAttempts = 0
                    return@BLOCK
                } else {
                    Logger.warn(TAG, "Loaded stale dynamic manifest: " + newManifest.publishTimeMs + ", " + player.lastPublishTimeUs)
                }
            }

            // Post-increment compares the old count and then bumps it, so the delays run 0, 1000,
            // 2000 and so on up to a 5000 ms cap. Once the policy limit is reached, the failure
            // becomes fatal.
            if (player.reloadAttempts++ < player.loadErrorPolicy.retryLimit(chunk.type)) {
                val retryDelayMs = Math.min((player.reloadAttempts - 1) * 1000, 5000).toLong()
                player.handler.postDelayed(player.refreshRunnable, retryDelayMs)
                return
            }

            player.fatalError = DashManifestStaleException()
            return
        }

        player.manifest = newManifest
        player.dynamicManifest = newManifest.dynamic and player.dynamicManifest
        // Load start is derived as end minus duration, e.g. 5000 - 300 = 4700.
        player.manifestLoadStartMs = elapsedRealtimeMs - loadDurationMs
        player.manifestLoadEndMs = elapsedRealtimeMs
        player.periodIdOffset += firstPeriodIndex
        // Only a load of the current manifestUri may update it; if the URI changed during the
        // load, the new one is kept. The manifest's own location is preferred, then the last URI
        // the data source used, and checkNotNull throws if that is null too.
        synchronized(player.manifestUriLock) {
            if (chunk.dataSpec.uri == player.manifestUri) {
                val location = player.manifest.location
                player.manifestUri = location ?: Preconditions.checkNotNull(chunk.dataSource.lastUri)
            }
        }
        // Only a dynamic manifest with no known time offset needs clock sync; every other case
        // processes the manifest directly.
        if (player.manifest.dynamic && player.timeOffsetMs == TIME_UNSET) {
            val utcTiming = player.manifest.utcTiming
            if (utcTiming != null) {
                val schemeIdUri = utcTiming.schemeIdUri
                if (Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:direct:2014")
                    || Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:direct:2012")
                ) {
                    try {
                        // Direct schemes carry the server time in the value itself. Example: a
                        // parsed time of 10500 with a load end of 10000 gives an offset of 500. A
                        // parse failure goes to onUtcTimingError instead of processManifest.
                        player.timeOffsetMs = Util.parseDateTime(utcTiming.value) - player.manifestLoadEndMs
                        player.processManifest(true)
                    } catch (e: MalformedContentException) {
                        player.onUtcTimingError(e)
                    }
                } else if (Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:http-iso:2014")
                    || Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:http-iso:2012")
                ) {
                    player.loadUtcTiming(utcTiming, IsoDateParser())
                } else if (Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:http-xsdate:2014")
                    || Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:http-xsdate:2012")
                ) {
                    player.loadUtcTiming(utcTiming, TimeParser(12))
                } else if (Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:ntp:2014")
                    || Objects.equals(schemeIdUri, "urn:mpeg:dash:utc:ntp:2012")
                ) {
                    // NTP schemes and a manifest with no UTC timing element both fall back to
                    // startTimeSync.
                    player.startTimeSync()
                } else {
                    player.onUtcTimingError(IOException("Unsupported UTC timing scheme"))
                }
            } else {
                player.startTimeSync()
            }
        } else {
            player.processManifest(true)
        }
    }

    override fun onLoadError(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): LoadErrorAction {
        val chunk = loadable as Chunk
        val player = (target as Player)
        val loadEventInfo = LoadEventInfo(chunk.dataSpec, chunk.dataSource.lastUri, chunk.dataSource.lastResponseHeaders, elapsedRealtimeMs, loadDurationMs, chunk.dataSource.bytesLoaded)
        // Walk the cause chain: a fatal cause disables retrying
        var cause: Throwable? = error
        var retryDelayMs: Long = TIME_UNSET
        while (true) {
            if (cause == null) {
                retryDelayMs = Math.min((errorCount - 1) * 1000, 5000).toLong()
                break
            }
            if (cause is MalformedContentException || cause is FileNotFoundException || cause is BlockedRequestException
                || cause is UnexpectedLoadException || cause is DataSourceException && cause.reason == 2008
            ) {
                retryDelayMs = TIME_UNSET
                break
            }
            cause = cause.cause
        }
        val retryAction = if (retryDelayMs == TIME_UNSET) {
            Loader.FATAL_ERROR
        } else {
            LoadErrorAction(0, retryDelayMs, false)
        }
        // The last argument is true exactly when no retry follows.
        player.eventDispatcher.loadError(loadEventInfo, chunk.type, error, !retryAction.isRetry())
        return retryAction
    }

    override fun onLoadStarted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Int) {
        val chunk = loadable as Chunk
        val player = (target as Player)
        // A released value of 0 reports only the request spec and time. Any other value adds the
        // data source's URI, headers, duration and byte count.
        val loadEventInfo = if (released == 0) LoadEventInfo(chunk.dataSpec, elapsedRealtimeMs) else LoadEventInfo(chunk.dataSpec, chunk.dataSource.lastUri, chunk.dataSource.lastResponseHeaders, elapsedRealtimeMs, loadDurationMs, chunk.dataSource.bytesLoaded)
        player.eventDispatcher.loadStarted(loadEventInfo, chunk.type, -1, null, 0, null, TIME_UNSET, TIME_UNSET, released)
    }

    // Messenger
    override fun setMessageHandler(s: String?, d: Descriptor?) {
        (target as Sink).setMessageHandler(s, d, null)
    }
    override fun setMessageHandler(s: String?, d: Descriptor?, v: Value?) {
        (target as Sink).setMessageHandler(s, d, v)
    }

    override fun send(s: String?, buf: ByteBuffer?, e: Encoding?) {
        (target as Sink).send(s, buf, e)
    }
    /**
     * The shorter overloads forward with null for the missing argument.
     */
    override fun send(s: String?, buf: ByteBuffer?) {
        (target as Sink).send(s, buf, null)
    }

    override fun createQueue(m: Message?): Value {
        return (target as Sink).createQueue(m)
    }

    // Stream period
    override fun onContinueRequested(source: Loading) {
        // Ignores the source argument and always reports the period itself to its callback.
        val player = (target as StreamPeriod)
        player.callback.onContinueRequested(player)
    }

    fun onStreamPrepared() {
        val player = (target as StreamPeriod)
        // Each stream calls this once. Only the call that takes pendingPrepareCount to zero or
        // below goes on to build the track groups.
        if (--player.pendingPrepareCount > 0) {
            return
        }
        // Two passes size the array exactly and then fill it in stream order. Example: streams
        // with 2 and 3 groups fill 5 slots, and the second stream's groups take slots 2 to 4.
        var trackCount = 0
        for (q in player.streams) {
            q.assertPrepared()
            trackCount += q.trackGroups.length
        }
        val trackGroups = arrayOfNulls<TrackGroup>(trackCount)
        var trackGroupCount = 0
        for (q in player.streams) {
            q.assertPrepared()
            val count = q.trackGroups.length
            var j = 0
            while (j < count) {
                q.assertPrepared()
                trackGroups[trackGroupCount++] = q.trackGroups.get(j)
                j++
            }
        }
        player.trackGroups = TrackGroups(*trackGroups)
        // onPrepared runs only after trackGroups is assigned, so the callback sees the merged
        // groups.
        player.callback.onPrepared(player)
    }

    // Other

    override suspend fun collect(collector: Scope) {
        when (kind) {
            7 -> {
                // Wraps the collector with the caller's coroutine context. The finally block
                // releases the interception even when the block throws or is cancelled.
                val safeCollector = ContextCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (target as suspend (Scope) -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            else -> {
                (target as Flow).collect(ScopeAdapter(collector, 1))
            }
        }
    }

    fun onEventReceived(event: Event) {}
    /**
     * Reports no details and returns target as the provider, which throws unless target is a
     * Target.
     */
    fun details(): TargetDetails? { return null }
    fun provider(): Target { return target as Target }

    /**
     * Every instance reports the same constant UUID and version 1.
     */
    fun uuid(): UUID { return Constants.DEFAULT_UUID }
    fun version(): Int { return 1 }
    fun onEventReleased(event: Event) {}

    /**
     * Passes each request straight to target as an Invoker and returns its result unchanged.
     */
    override fun handle(request: Request): Any? { return (target as Invoker).invoke(request) }

    private companion object {
        const val TAG = "DashMediaSource"
        /**
         * A sentinel compared only by equality; it equals Long.MIN_VALUE + 1.
         */
        const val TIME_UNSET = -9223372036854775807L
    }
}
