/*
 * Packs many small deferred actions into one Runnable: kind selects a branch, which casts first
 * and second to the types it expects and does one step, mostly handing a result, event or error to
 * a callback, metrics reporter or listener set. A cast that does not match kind throws when run is
 * called, not at construction. Branch 19 creates a branch-20 runner and posts it to a Handler, so
 * the audio route check runs on that handler's thread. Branch 10 counts playback update
 * acknowledgements and notifies the player only once none are pending.
 */
package app.tasks

import actions.IndexedAction
import analytics.EventAction
import analytics.MetricsReporter
import android.graphics.Typeface
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import async.ResumableTask
import audio.AudioOutput
import audio.Capabilities
import audio.OutputListener
import callbacks.CallResult
import callbacks.ResultCallback
import channels.Events
import common.Constants
import core.StringFormats
import core.Timeline
import dispatch.HandlerDispatcher
import errors.CallError
import errors.CreationError
import events.PlayerEventRunner
import holders.ValueHolder
import listeners.ListenerDispatch
import lists.Lists
import messaging.Messenger
import player.Gate
import player.ListTimeline
import player.PlaybackUpdate
import player.Shell
import player.SourceEntry
import player.Trampoline
import playlist.LoadTask
import playlist.PlaylistEntry
import playlist.PlaylistSource
import registration.RegistrationController
import replies.ReplyHandler
import retrieval.RetrievalController
import source.PeriodId
import support.FontRequestCallback
import tracking.PlaylistBundle
import views.OverlayHost
import webview.BridgeError
import webview.InstanceRegistry
import webview.MCalls
import kotlin.Unit
import kotlin.jvm.internal.Ref
import java.util.Arrays

/** Runs one deferred action, chosen by [kind], on the two objects it was created with. */
class TaskRunner(
    val kind: Int,
    val first: Any,
    val second: Any
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val session = first as Session
                val gate = second as Gate
                // The empty synchronized block waits until no other thread holds the gate's
                // monitor and releases it at once, so the event below is sent only after any
                // critical section on the gate has ended.
                synchronized(gate) {}
                val state = session.holder
                val owner = state.player
                val analytics = owner.analytics
                val event = analytics.eventTime(analytics.periods.current as PeriodId)
                // Event code 1020 is sent, timed against the current period, with a runner that
                // carries the gate; pending is cleared only after the dispatch.
                analytics.dispatch(event, 1020, PlayerEventRunner(event, gate, 29))
                owner.pending = null
            }
            // Branches 1 to 9 only hand second to a callback: CallResult values go to onResult,
            // while plain values, Ref elements and errors go to onEvent.
            1 -> (first as ResultCallback).onEvent(second)
            2 -> (first as ResultCallback).onResult(second as CallResult)
            3 -> run {
                val controller = first as RetrievalController
                val response = second as CallResult
                controller.callback().onResult(response)
            }
            4 -> run {
                val controller = first as RetrievalController
                val ref = second as Ref.ObjectRef<*>
                // The Ref's element is read when the task runs, not when the task was created.
                controller.callback().onEvent(ref.element)
            }
            5 -> run {
                val controller = first as RetrievalController
                val error = second as CallError
                controller.callback().onEvent(error)
            }
            6 -> run {
                val controller = first as RegistrationController
                val ref = second as Ref.ObjectRef<*>
                controller.callback().onEvent(ref.element)
            }
            7 -> run {
                val controller = first as RegistrationController
                val response = second as CallResult
                controller.callback().onResult(response)
            }
            8 -> run {
                val controller = first as RegistrationController
                val error = second as CreationError
                controller.callback().onEvent(error)
            }
            9 -> run {
                val controller = first as RegistrationController
                val error = second as CallError
                controller.callback().onEvent(error)
            }
            10 -> run {
                val player = first as Shell
                val update = second as PlaybackUpdate
                // Each update carries a count of acknowledgements; for example, with 3 pending and
                // update.acks 2, one remains and nothing is notified yet.
                player.pendingAcks -= update.acks
                val remaining = player.pendingAcks
                // The discontinuity is stored on the player, so one reported by an update that
                // left acks pending is still applied once the count reaches zero; a later reason
                // overwrites an earlier one.
                if (update.hasDiscontinuity) {
                    player.discontinuityReason = update.discontinuityReason
                    player.hasPendingDiscontinuity = true
                }
                // All processing below waits for the count to reach exactly zero.
                if (remaining == 0) {
                    val timeline = update.info.timeline
                    val wasEmpty = player.snapshot.timeline.isEmpty()
                    var index = -1
                    // Going from a non-empty snapshot timeline to an empty one resets the masking
                    // index to -1 and the masking position to 0.
                    if (!wasEmpty && timeline.isEmpty()) {
                        player.maskingIndex = -1
                        player.maskingPosition = 0L
                    }
                    if (!timeline.isEmpty()) {
                        // A non-empty timeline must be a ListTimeline with one child per source;
                        // the check enforces equal counts before each source takes the child at
                        // its own position.
                        val list = Arrays.asList(*(timeline as ListTimeline).timelines)
                        FontRequestCallback.check(list.size == player.sources.size)
                        for (i in 0 until list.size) {
                            (player.sources[i] as SourceEntry).timeline = list[i] as Timeline
                        }
                    }
                    var changed = true
                    var position = Constants.TIME_UNSET
                    if (player.hasPendingDiscontinuity) {
                        val bothEmpty = update.info.timeline.isEmpty() &&
                            player.snapshot.timeline.isEmpty()
                        val samePeriod = update.info.periodId == player.snapshot.periodId
                        val samePosition = update.info.startPosition == player.snapshot.position
                        // No change is reported when both timelines are empty, or when both the
                        // period and the start position match the snapshot.
                        if (bothEmpty || samePeriod && samePosition) {
                            changed = false
                        }
                        if (changed) {
                            index = player.currentIndex()
                            // For a non-nested period, getPeriod fills the player's shared period
                            // object and the position becomes the start position plus its offset,
                            // e.g. start 5000 with offset 1000 gives 6000; otherwise the start
                            // position is used as is.
                            if (!timeline.isEmpty() && !update.info.periodId.isNested()) {
                                val info = update.info
                                val periodId = info.periodId
                                val startPosition = info.startPosition
                                val uid = periodId.uid
                                val period = player.period
                                timeline.getPeriod(uid, period)
                                position = startPosition + period.offset
                            } else {
                                position = update.info.startPosition
                            }
                        }
                    } else {
                        // Without a pending discontinuity, notify gets index -1, an unset position
                        // and changed false.
                        index = -1
                        position = Constants.TIME_UNSET
                        changed = false
                    }
                    // The flag is cleared before notify, so each discontinuity is reported once.
                    player.hasPendingDiscontinuity = false
                    // notify receives the new info, the constant 1, the change flag, the latest
                    // discontinuity reason, the position and the index.
                    player.notify(update.info, 1, changed, player.discontinuityReason, position, index)
                }
            }
            // Branches 11 to 15 pass one media metrics event each to the matching static
            // MetricsReporter method.
            11 -> MetricsReporter.reportTrackChange(first as MetricsReporter, second as TrackChangeEvent)
            12 -> MetricsReporter.reportNetwork(first as MetricsReporter, second as NetworkEvent)
            13 -> MetricsReporter.reportError(first as MetricsReporter, second as PlaybackErrorEvent)
            14 -> MetricsReporter.reportMetrics(first as MetricsReporter, second as PlaybackMetrics)
            15 -> MetricsReporter.reportState(first as MetricsReporter, second as PlaybackStateEvent)
            // Resumes the suspended task on the given dispatcher with Unit as its value.
            16 -> (first as ResumableTask).resumeOn(second as HandlerDispatcher, Unit)
            17 -> run {
                val owner = first as Session
                val member = second as Trampoline
                val state = owner.holder
                // Hands the trampoline to the player's listener set for delivery.
                ListenerDispatch.deliver(state.player.listeners, member)
            }
            18 -> {
                val session = first as Session
                // Same wait on the gate as branch 0, followed by event code 1013 with
                // EventAction(0).
                synchronized(second as Gate) {}
                val state = session.holder
                val analytics = state.player.analytics
                analytics.dispatch(analytics.eventTime(analytics.periods.current as PeriodId), 1013, EventAction(0))
            }
            19 -> run {
                val events = first as Events
                val routedDevice = (second as AudioRouting).routedDevice
                // A null route is ignored; otherwise the device is handed to branch 20 on the
                // events' Handler.
                if (routedDevice != null) {
                    (events.dispatcher as Handler).post(TaskRunner(20, events, routedDevice))
                }
            }
            20 -> run {
                val events = first as Events
                val device = second as AudioDeviceInfo
                // Nothing happens without a listener, and the monitor is updated only when its
                // routed device really changes, so repeated reports of the same device trigger no
                // capability update.
                if ((events.listener as OutputListener?) != null) {
                    val monitor = ((events.source as ValueHolder).value as AudioOutput).monitor
                    if (monitor != null && device != monitor.routedDevice) {
                        monitor.routedDevice = device
                        // Capabilities are resolved from the monitor's context, its audio
                        // attributes and the new device.
                        monitor.update(Capabilities.resolve(monitor.context, monitor.attributes, device))
                    }
                }
            }
            21 -> run {
                val dispatcher = first as MCalls
                val message = second as String
                val api = dispatcher.api
                val reply = IndexedAction(4)
                val registrar = api.registrar
                // A channel object missing from the instance registry gets a missing-instance
                // failure instead of a sent message.
                if (!(registrar.instances as InstanceRegistry).contains(dispatcher)) {
                    StringFormats.failure(
                        BridgeError(
                            "missing-instance-error",
                            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                            ""
                        )
                    )
                } else {
                    val messenger = registrar.messenger as Messenger
                    val codec = registrar.codec()
                    // Otherwise the channel object and the message go out as a two-item list over
                    // the postMessage channel, with the reply handled by a ReplyHandler wrapping
                    // IndexedAction(4).
                    Events(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                        .send(Lists.of(dispatcher, message), ReplyHandler(reply, 9))
                }
            }
            // Forwards the loaded typeface to the font callback.
            22 -> (first as FontRequestCallback).onTypefaceReady(second as Typeface)
            23 -> run {
                val task = first as LoadTask
                val entry = second as PlaylistEntry
                val holder = task.holder
                val uri = entry.uri
                ((holder.value as PlaylistSource).tracker.bundles[uri] as PlaylistBundle).refresh(true)
            }
            24 -> run {
                val item = first as View
                val host = second as OverlayHost
                (item.parent as? ViewGroup)?.removeView(item)
                host.overlayView = null
            }
            25 -> run {
                val view: View = first as ImageView
                val host = second as OverlayHost
                (view.parent as? ViewGroup)?.removeView(view)
                host.overlayImage = null
            }
            else -> {
                val bundle = first as PlaylistBundle
                val uri = second as Uri
                // loadPending is cleared before load runs, so the flag already reads false during
                // the load call.
                bundle.loadPending = false
                bundle.load(uri)
            }
        }
    }
}
