/*
 * Packs one deferred action into a Runnable so it can be posted to a handler or executor. The kind
 * picks the branch, and owner, argument and extra hold that branch's objects, which run casts
 * back. The branches handle a messaging intent, apply a label and refresh a controller, write
 * bytes to a stream, and schedule a transport event through a named backend. Others route a push
 * message to the foreground bus or the background service, refresh the player's period queue
 * tracker, release an audio track, or forward one of two WebView client callbacks over a message
 * channel.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Parcel;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import analytics.AnalyticsCollector;
import audio.AudioListener;
import backend.Backend;
import callbacks.CallbackFunction;
import channel.Codec;
import channel.MessageSender;
import collect.ArrayFrozenList;
import collect.FrozenList;
import collect.ListBuilder;
import common.CallbackTask;
import common.PeriodQueueTracker;
import core.Failures;
import core.Period;
import core.Player;
import delivery.DeliveryBackend;
import engine.Controller;
import engine.Entry;
import engine.EntrySource;
import engine.EntryStore;
import engine.LabelCallback;
import engine.LabelState;
import engine.StreamWriter;
import events.MessageBus;
import lists.ListFactory;
import playback.PlayerHost;
import playback.PlayerImpl;
import scheduling.EventScheduler;
import sink.AudioTrackSink;
import source.PeriodKey;
import support.ResultContinuation;
import transport.Event;
import transport.EventContext;
import util.AppState;
import webview.BridgeError;
import webview.InstanceManager;
import webview.ReplyHandler;
import webview.WebViewClientApi;
import webview.WebViewClientBridge;

public final class DispatchRunnable implements Runnable {
    /**
     * Object the branch works on: service, label callback, stream writer, scheduler, push message,
     * player host, audio track or WebView client bridge, by kind.
     */
    public final Object owner;
    /**
     * Second input of the branch: intent, label, bytes, event context, context, list builder,
     * handler or WebView.
     */
    public final Object argument;
    public final int kind;
    /**
     * Third input: completion source, entry source, event, pending result, target period, listener
     * or request; kind 2 does not read it.
     */
    public final Object extra;
    /**
     * Set only by the EventScheduler constructor and read only by kind 3; the general constructor
     * leaves it null.
     */
    public final ResultContinuation continuation;

    /**
     * The kind must match the types stored, or the casts in run throw ClassCastException.
     */
    public DispatchRunnable(Object owner, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
        this.continuation = null;
    }

    /**
     * This constructor always selects kind 3. The continuation is told the outcome of scheduling.
     */
    public DispatchRunnable(EventScheduler dispatcher, EventContext event, ResultContinuation continuation, Event eventData) {
        this.kind = 3;
        this.owner = dispatcher;
        this.argument = event;
        this.extra = eventData;
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean highPriority = false;
        // The kind selects which deferred task the stored objects belong to
        switch (kind) {
            case 0:
                {
                    FirebaseMessagingService service = (FirebaseMessagingService) owner;
                    Intent intent = (Intent) argument;
                    TaskCompletionSource completion = (TaskCompletionSource) extra;
                    try {
                        service.handleIntent(intent);
                    } finally {
                        // Completing in finally settles the task even when handleIntent throws;
                        // that exception still propagates to whatever runs this.
                        completion.setResult(null);
                    }
                    return;
                }
            case 1:
                {
                    LabelCallback callback = (LabelCallback) owner;
                    String label = (String) argument;
                    EntrySource source = (EntrySource) extra;
                    LabelState state = (LabelState) callback.holder.state;
                    Controller controller = state.controller;
                    state.label = label;
                    Entry entry = source.createEntry();
                    // A null entry leaves the cache and the dirty flag alone, but refresh still
                    // runs.
                    if (entry != null) {
                        EntryStore store = controller.store;
                        int key = source.getKey();
                        store.cache.entries.put(key, entry);
                        controller.dirty = true;
                    }
                    controller.refresh();
                    return;
                }
            case 2:
                {
                    StreamWriter writer = (StreamWriter) owner;
                    byte[] bytes = (byte[]) argument;
                    try {
                        writer.output.write(bytes);
                    } catch (Exception ignored) {}
                    return;
                }
            case 3:
                {
                    EventScheduler scheduler = (EventScheduler) owner;
                    EventContext eventContext = (EventContext) argument;
                    String backendName = eventContext.backendName;
                    Event event = (Event) extra;
                    Logger logger = EventScheduler.LOGGER;
                    try {
                        Backend backend = scheduler.backends.get(backendName);
                        // With no backend under this name, a warning is logged, the event goes
                        // nowhere and the continuation gets the error.
                        if (backend == null) {
                            String message = "Transport backend '" + backendName + "' is not registered";
                            logger.warning(message);
                            continuation.onSchedule(new IllegalArgumentException(message));
                        } else {
                            // Decoration and guarded scheduling both sit inside the try, so any
                            // exception there reaches the continuation as the error instead of
                            // escaping run.
                            Event decorated = ((DeliveryBackend) backend).decorate(event);
                            scheduler.guard.runGuarded(new GuardedTask(scheduler, eventContext, decorated, 2));
                            // Success is reported once the task has been handed to the guard, not
                            // after the event is delivered.
                            continuation.onSchedule(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        continuation.onSchedule(e);
                    }
                    return;
                }
            case 4:
                {
                    PushMessage message = (PushMessage) owner;
                    Context context = (Context) argument;
                    BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) extra;
                    try {
                        // Only messages that carry a notification are saved to the store; every
                        // message is still delivered.
                        if (message.getNotification() != null) {
                            MessageStore.getInstance().save(message);
                        }
                        // In the foreground the message goes straight to the bus, created on first
                        // use; in the background it is marshalled into the intent's notification
                        // extra and queued for the Flutter background service.
                        if (AppState.isForeground(context)) {
                            if (MessageBus.instance == null) {
                                MessageBus.instance = new MessageBus();
                            }
                            MessageBus.instance.post(message);
                        } else {
                            Intent intent = new Intent(context, FlutterFirebaseMessagingBackgroundService.class);
                            Parcel parcel = Parcel.obtain();
                            message.writeToParcel(parcel, 0);
                            intent.putExtra("notification", parcel.marshall());
                            BaseBundle data = message.data;
                            // The original priority wins over the current one: for example, an
                            // original "high" with a current "normal" gives high priority.
                            // Anything but "high", including a missing value, counts as normal.
                            String priority = data.getString("google.original_priority");
                            if (priority == null) {
                                priority = data.getString("google.priority");
                            }
                            if ("high".equals(priority)) {
                                highPriority = true;
                            } else {
                                "normal".equals(priority);
                            }
                            FlutterFirebaseMessagingBackgroundService.enqueueMessageProcessing(context, intent, highPriority);
                        }
                    } finally {
                        // Finishing in finally releases the broadcast even if saving or enqueueing
                        // throws.
                        pendingResult.finish();
                    }
                    return;
                }
            case 5:
                {
                    PlayerHost host = (PlayerHost) owner;
                    ListBuilder builder = (ListBuilder) argument;
                    PeriodKey targetKey = (PeriodKey) extra;
                    AnalyticsCollector collector = host.analytics;
                    ArrayFrozenList periods = builder.build();
                    PeriodQueueTracker tracker = collector.queueTracker;
                    Player player = collector.player;
                    // The tracker keeps its own frozen copy of the built list.
                    tracker.queue = FrozenList.copyOf(periods);
                    // An empty list leaves the head and target periods as they were.
                    if (!periods.isEmpty()) {
                        tracker.headPeriod = (PeriodKey) periods.get(0);
                        tracker.targetPeriod = targetKey;
                    }
                    // The current period is searched for only when none is set, using the new
                    // queue, head and the tracker's period.
                    if (tracker.currentPeriod == null) {
                        tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, (FrozenList) tracker.queue,
                                (PeriodKey) tracker.headPeriod, (Period) tracker.period);
                    }
                    tracker.updateTimelines(((PlayerImpl) player).getTimeline());
                    return;
                }
            case 6:
                {
                    AudioTrack audioTrack = (AudioTrack) owner;
                    Handler handler = (Handler) argument;
                    AudioListener listener = (AudioListener) extra;
                    try {
                        audioTrack.flush();
                        audioTrack.release();
                    } finally {
                        // The listener callback is posted only while the handler's thread is
                        // alive, so nothing is posted to a dead looper.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new CallbackTask(listener, 25));
                        }
                        synchronized (AudioTrackSink.releaseLock) {
                            // When the last pending release finishes, the shared release executor
                            // is shut down and cleared; the counter changes only under
                            // releaseLock, so concurrent releases agree on which one is last.
                            if (--AudioTrackSink.pendingReleaseCount == 0) {
                                ExecutorService executor = AudioTrackSink.releaseExecutor;
                                executor.shutdown();
                                AudioTrackSink.releaseExecutor = null;
                            }
                        }
                    }
                    return;
                }
            case 7:
                {
                    WebViewClientBridge client = (WebViewClientBridge) owner;
                    WebView webView = (WebView) argument;
                    ClientCertRequest request = (ClientCertRequest) extra;
                    WebViewClientApi api = client.api;
                    CallbackFunction callback = new CallbackFunction(6);
                    ComponentState registrar = api.registrar;
                    // If the bridge is not in the instance manager, nothing is sent and a
                    // missing-instance error with an empty details string is built instead.
                    if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                        Failures.create(new BridgeError("missing-instance-error",
                                "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                                ""));
                    } else {
                        MessageSender messenger = (MessageSender) registrar.messenger;
                        Codec codec = registrar.codec();
                        // Sends client, WebView and request as one list on the
                        // onReceivedClientCertRequest channel; reply handler variant 0 passes the
                        // answer to the callback.
                        new MessageChannel(messenger,
                                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                                codec, null).send(ListFactory.listOf(client, webView, request), new ReplyHandler(callback, 0));
                    }
                    return;
                }
            default:
                {
                    // Covers every kind not listed above; it follows the same flow as kind 7, but
                    // on the requestLoading channel with reply handler variant 1.
                    WebViewClientBridge client = (WebViewClientBridge) owner;
                    WebView webView = (WebView) argument;
                    WebResourceRequest request = (WebResourceRequest) extra;
                    WebViewClientApi api = client.api;
                    CallbackFunction callback = new CallbackFunction(6);
                    ComponentState registrar = api.registrar;
                    // As in kind 7, an unknown bridge instance means no message is sent.
                    if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                        Failures.create(new BridgeError("missing-instance-error",
                                "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                                ""));
                    } else {
                        MessageSender messenger = (MessageSender) registrar.messenger;
                        Codec codec = registrar.codec();
                        new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec,
                                null).send(ListFactory.listOf(client, webView, request), new ReplyHandler(callback, 1));
                    }
                    return;
                }
        }
    }
}
