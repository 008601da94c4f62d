/*
 * Runs one of many unrelated small jobs when executed, chosen by kind, and casts payload to the
 * type that job expects. A payload of the wrong type for its kind fails at the cast with
 * ClassCastException. The task keeps no state of its own, and every effect lands on the payload
 * object. Any kind without its own branch, including CODE_28, reaches the final branch, which
 * drains a serial executor one runnable per task and re-posts itself while work remains.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.Lifecycle

import analytics.AnalyticsAction
import analytics.AnalyticsCollector
import analytics.ReplyHandler

import audio.AudioManagers
import audio.AudioReceiver

import bandwidth.MeterListener

import codec.MessageCodec

import com.google.firebase.messaging.FirebaseMessaging

import deferred.DeferredAction
import deferred.DeferredRunner

import errors.ErrorReporter

import executors.SerialExecutor

import failures.UiLaunchException

import host.HostController

import io.flutter.plugin.platform.PlatformViewState

import java.util.ArrayDeque
import java.util.Locale

import lifecycle.ProcessLifecycleOwner

import lists.Lists

import media.Refresher
import media.SessionHost
import media.UpdateTracker

import messaging.ListenerKey
import messaging.MessageChannel
import messaging.PreferenceQueue
import messaging.ServiceRequest

import player.PlayerCore
import player.PlayerException
import player.PlayerImpl
import player.PlayerMessage

import prompt.PromptRequest

import receivers.ReceiverRegistration
import receivers.ResultCallback

import scheduling.TaskRunner

import selection.SelectionRequest

import stream.StreamSession
import stream.StreamState

import support.EventAction
import support.StartRequest

import tasks.ChannelTask

import text.Strings

import util.HandlerWrapper
import util.ListenerSet
import util.Logs
import util.NetworkTypeUpdate
import util.PendingCall

import values.ReleaseRequest

import webview.InstanceManager
import webview.InstanceManagerApi
import webview.InstanceReference

/**
 * Runnable that performs one of several small jobs on [payload], selected by [kind].
 */
class DispatchTask(val payload: Any?, val kind: Int) : Runnable {
    /**
     * The message becomes the payload with kind 22. The player argument is not stored.
     */
    constructor(messageLoop: PlayerImpl, callback: PlayerMessage) : this(callback, 22)
    /**
     * The player is the payload with kind 21, and the Int argument is ignored.
     */
    constructor(taskDispatcher: PlayerImpl, argument: Int) : this(payload = taskDispatcher, kind = 21)
    /**
     * Takes kind first and discards the third argument.
     */
    constructor(kind: Int, payload: Any?, ignored: Any?) : this(payload, kind)

    override fun run() {
        when (kind) {
            CODE_27 -> {
                val manager = payload as InstanceManager
                if (!manager.closed) {
                    while (true) {
                        // Drains every reference currently queued. The loop ends when poll returns
                        // null.
                        val reference = manager.referenceQueue.poll() as InstanceReference? ?: break
                        // A reference with no recorded identifier is skipped. For one with an
                        // identifier, both instance maps drop that id and the other side is told
                        // to remove its strong reference.
                        val identifier = (manager.referenceIds as MutableMap<Any?, Any?>).remove(reference) as Long?
                        if (identifier != null) {
                            manager.weakInstances.remove(identifier)
                            manager.strongInstances.remove(identifier)
                            val api = manager.callbacks.api as InstanceManagerApi
                            val release = ReleaseRequest(1, identifier)
                            MessageChannel(
                                api.messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                InstanceManagerApi.codecProvider.get() as MessageCodec,
                                null
                            ).send(Lists.of(identifier), ReplyHandler(release, 4))
                        }
                    }
                    // Re-posting itself after cleanupInterval keeps the cleanup repeating. Once
                    // the manager is closed, nothing is posted and the cycle stops.
                    manager.handler.postDelayed(manager.cleanupTask, manager.cleanupInterval)
                }
            }
            CODE_26 -> {
                val session = payload as StreamSession
                // Uses a 300000 ms threshold. At 300000 or more, the state is flagged and the idle
                // time restarts at 0, while at 299999 nothing changes.
                if (session.idleTimeMs >= 300000L) {
                    (session.holder.value as StreamState).needsRefresh = true
                    session.idleTimeMs = 0L
                }
            }
            CODE_25 -> {
                (payload as ListenerSet).sendEvent(-1, AnalyticsAction(26))
            }
            CODE_24 -> {
                val analytics = payload as AnalyticsCollector
                analytics.sendEvent(analytics.currentEventTime(), 1028, EventAction(23))
                // Listeners are released only after the event above has been sent.
                analytics.listeners.release()
            }
            CODE_23 -> {
                val request = payload as StartRequest
                // Flags are flipped before start(), so a re-entrant or repeated run sees started
                // as true and does not start a second time.
                if (!request.started && request.pending) {
                    request.pending = false
                    request.started = true
                    request.start()
                }
            }
            CODE_22 -> {
                val message = payload as PlayerMessage
                try {
                    synchronized(message) {
                    }
                    try {
                        // markProcessed(true) runs in finally, so the message is marked even if
                        // the handler throws. A PlayerException is logged and reported rather than
                        // rethrown, and other exceptions propagate.
                        message.target.handleMessage(message.type, message.content)
                    } finally {
                        message.markProcessed(true)
                    }
                } catch (e: PlayerException) {
                    Logs.log("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    ErrorReporter.report(e)
                }
            }
            CODE_21 -> {
                val analytics = (payload as PlayerImpl).analytics
                analytics.sendEvent(analytics.currentEventTime(), 1034, EventAction(15))
            }
            CODE_20 -> {
                val core = payload as PlayerCore
                val state = core.audioSessionState
                val context = core.context
                val generatedSessionId = AudioManagers.get(context).generateAudioSessionId()
                // Maps a result of -1 from the generator to 0, while any other id such as 42 is
                // kept.
                val sessionId: Int = if (generatedSessionId == -1) 0 else generatedSessionId
                state.audioSessionId = sessionId
                val update = PendingCall(state, sessionId, 0)
                val wrapper = state.eventHandler as HandlerWrapper
                // The id is stored even if the handler thread has died, but the update is posted
                // only to a live thread.
                if (wrapper.handler.looper.thread.isAlive) {
                    wrapper.post(update)
                }
            }
            CODE_19 -> {
                (payload as PromptRequest).callback()
                    .onError(UiLaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            }
            CODE_18 -> {
                (payload as SelectionRequest).callback().onError(UiLaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            }
            CODE_17 -> {
                // Runs the refresh on the payload itself.
                Refresher.refresh(payload as Refresher)
            }
            CODE_16 -> {
                val tracker = payload as UpdateTracker
                // Lowers the pending count by one on each run.
                tracker.pendingUpdates--
            }
            CODE_15 -> {
                (payload as SessionHost).controller.stop()
            }
            CODE_14 -> {
                val callback = payload as NetworkTypeUpdate
                // The listener is held weakly, and if it has been collected this run does nothing.
                val listener = callback.listenerRef.get() as MeterListener?
                if (listener != null) {
                    val networkType = callback.monitor.currentType()
                    val meter = listener.meter
                    // The check and all the resets happen under the meter's lock, so other code
                    // that locks the meter sees either the old state or the fully reset state.
                    synchronized(meter) {
                        val previousType = meter.networkType
                        // Proceeds only if the meter had no type yet (0) or resets on change, and
                        // also only if the type differs or no country is known. With previous 2,
                        // no reset flag and new 5, nothing happens.
                        if ((previousType == 0 || meter.resetOnNetworkChange) &&
                            (previousType != networkType || meter.countryCode == null)
                        ) {
                            meter.networkType = networkType

                            // Types 0, 1 and 8 are recorded above but skip the re-estimate and the
                            // resets.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.countryCode == null) {
                                    val context = meter.context
                                    val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                                    val networkCountryIso = telephonyManager?.networkCountryIso
                                    // The telephony network country is preferred. The default
                                    // locale's country is used when there is no context or
                                    // manager, or when the network ISO is empty.
                                    meter.countryCode =
                                        if (context == null || telephonyManager == null || TextUtils.isEmpty(
                                                networkCountryIso
                                            )
                                        ) {
                                            Strings.normalize(Locale.getDefault().country)
                                        } else {
                                            Strings.normalize(networkCountryIso)
                                        }
                                }
                                meter.bitrateEstimate = meter.initialBitrate(networkType)
                                val elapsedTimeMs = SystemClock.elapsedRealtime()
                                // Elapsed time is reported only while streams are active, and
                                // otherwise as 0. The pending bytes and the new estimate go out
                                // before the counters are cleared.
                                meter.notifyBandwidthSample(
                                    if (meter.streamCount > 0) (elapsedTimeMs - meter.sampleStartMs).toInt() else 0,
                                    meter.sampleBytes,
                                    meter.bitrateEstimate
                                )
                                meter.sampleStartMs = elapsedTimeMs
                                meter.sampleBytes = 0
                                meter.totalElapsedMs = 0
                                meter.totalBytes = 0
                                // Clears the sample history so that future estimates start fresh
                                // for the new network type.
                                val bytes = meter.samples
                                bytes.entries.clear()
                                bytes.recentIndex = -1
                                bytes.totalWeight = 0
                                bytes.sampleCount = 0
                            }
                        }
                    }
                }
            }
            CODE_13 -> {
                val receiver = payload as AudioReceiver

                if (receiver.state.active) {
                    // The update happens only while the receiver's state is active.
                    receiver.listener.player.updateState(3, false)
                }
            }
            CODE_12 -> {
                val registration = payload as ReceiverRegistration
                (registration.context as Context).unregisterReceiver(registration.receiver as AudioReceiver)
            }
            CODE_11 -> {
                // The payload is a map entry, and only its key's settings are used.
                val settings = ((payload as Map.Entry<*, *>).key as ListenerKey).settings
                if (settings.isEnabled()) {
                    (settings.messaging as FirebaseMessaging).startSyncIfNecessary()
                }
            }
            CODE_10 -> {
                val platformView = payload as PlatformViewState
                // Calls applyFlag with false on the platform view.
                platformView.applyFlag(false)
            }
            CODE_9 -> {
                val channel = payload as MessageChannel
                (channel.runner as TaskRunner).post(ChannelTask(channel, 10))
            }
            CODE_8 -> {
                (payload as HostController).stop()
            }
            CODE_7 -> {
                (payload as HandlerThread).quit()
            }
            CODE_6 -> {
                (payload as ResultCallback).onResult(null)
            }
            CODE_5 -> {
                // Runs the pending work held by the payload.
                DeferredRunner.runPending(payload as DeferredRunner)
            }
            CODE_4 -> {
                val deferred = payload as DeferredAction
                val action = deferred.action
                if (action != null) {
                    // The action runs at most once per successful run, because it is cleared
                    // afterwards. If run() throws, the field keeps the action.
                    action.run()
                    deferred.action = null
                }
            }
            CODE_3 -> {
                val messages = payload as ServiceRequest
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: ${messages.intent.action} finishing."
                )
                // Completes the request with null after the warning, so waiters are released even
                // though the intent was not finished.
                messages.completion.trySetResult(null)
            }
            CODE_2 -> {
                val preferenceQueue = payload as PreferenceQueue
                // Holding the queue's lock keeps the list from changing while it is written out.
                synchronized(preferenceQueue.queue as ArrayDeque<*>) {
                    val editor = (preferenceQueue.preferences as SharedPreferences).edit()
                    val key = preferenceQueue.key
                    val value = StringBuilder()
                    for (subtopic in preferenceQueue.queue as ArrayDeque<String>) {
                        // Each entry is followed by the separator, so a queue of "a", "b" with ","
                        // gives "a,b,".
                        value.append(subtopic).append(preferenceQueue.separator as String)
                    }
                    // The whole joined string replaces the value under key, and apply() saves it
                    // without waiting.
                    editor.putString(key, value.toString())
                        .apply()
                }
            }
            CODE_1 -> {
                val lifecycleDispatcher = payload as ProcessLifecycleOwner
                val lifecycleRegistry = lifecycleDispatcher.registry
                // The counters are read when the task runs, so an activity that resumed after this
                // was scheduled raises resumedCounter and stops the ON_PAUSE.
                if (lifecycleDispatcher.resumedCounter == 0) {
                    lifecycleDispatcher.pauseSent = true
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP is sent only once pauseSent is set, which the branch above sets on ON_PAUSE.
                if (lifecycleDispatcher.startedCounter == 0 && lifecycleDispatcher.pauseSent) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    lifecycleDispatcher.stopSent = true
                }
            }
            CODE_0 -> {
                val counter = payload as CompletionCounter
                synchronized(counter.lock) {
                    // A cancelled counter is left untouched.
                    if (!counter.cancelled) {
                        counter.remaining--
                        if (counter.remaining <= 0) {
                            // Starting from 1, a run reaches 0 and completes. A further run
                            // reaches -1 and records an IllegalStateException as the failure
                            // instead. The nested lock on the same object is reentrant.
                            if (counter.remaining < 0) {
                                val illegalStateException: IllegalStateException =
                                    IllegalStateException()
                                synchronized(counter.lock) {
                                    counter.failure = illegalStateException
                                }
                            } else {
                                counter.complete()
                            }
                        }
                    }
                }
            }
            else -> {
                val serial = payload as SerialExecutor
                val executor = serial.executor
                val queue = serial.queue
                val running = serial.running
                // The compare-and-set lets only one drain run at a time. A task that loses it does
                // nothing, and the running drain's finally schedules the next step.
                if (running.compareAndSet(false, true)) {
                    try {
                        // Runs at most one queued runnable per task.
                        val runnable = queue.poll() as Runnable?
                        runnable?.run()
                    } finally {
                        // running is cleared before checking the queue, so a new task can claim
                        // it. Any remaining work is handed to a fresh task on the executor, one
                        // item per task.
                        running.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(DispatchTask(serial, CODE_28))
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val CODE_0 = 0
        private const val CODE_1 = 1
        /**
         * CODE_28 has no branch of its own, so tasks with it reach the serial-executor branch.
         */
        private const val CODE_28 = 28
        private const val CODE_27 = 27
        private const val CODE_23 = 23
        private const val CODE_22 = 22
        private const val CODE_21 = 21
        private const val CODE_2 = 2
        private const val CODE_19 = 19
        private const val CODE_18 = 18
        private const val CODE_17 = 17
        private const val CODE_16 = 16
        private const val CODE_15 = 15
        private const val CODE_14 = 14
        private const val CODE_13 = 13
        private const val CODE_26 = 26
        private const val CODE_12 = 12
        private const val CODE_11 = 11
        private const val CODE_10 = 10
        private const val CODE_20 = 20
        private const val CODE_3 = 3
        private const val CODE_9 = 9
        private const val CODE_8 = 8
        private const val CODE_7 = 7
        private const val CODE_6 = 6
        private const val CODE_5 = 5
        private const val CODE_4 = 4
        private const val CODE_25 = 25
        private const val CODE_24 = 24
    }
}
