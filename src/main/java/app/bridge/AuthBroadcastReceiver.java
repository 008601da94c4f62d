/*
 * Hosts four unrelated broadcast handlers in one receiver, chosen by the kind each constructor
 * fixes, with two untyped fields whose meaning depends on that kind. Kind 0 waits for a
 * connectivity change and starts a messaging sync once the network is back. Kind 1 reacts to a
 * broadcast whose data URI names the Play services package, retrying a failed connection and
 * dismissing its dialog. Kind 2 pulls a verification code out of a retrieved SMS. Any other kind,
 * in practice 3, settles a federated sign-in task from the web flow's result broadcast. Most paths
 * unregister the receiver once their event is handled; the exceptions are noted inline.
 */
package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.SmsRetrievalSession;
import com.google.android.gms.internal.firebase_auth_api.SmsRetrieverHelper;
import com.google.android.gms.internal.firebase_auth_api.StatusMapper;
import com.google.android.gms.internal.firebase_auth_api.Strings;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.regex.Matcher;

import checks.Checks;
import errors.Statuses;
import federated.ReceiverRegistry;
import parcels.ParcelCodec;

public final class AuthBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed by the constructor and read by onReceive to pick a branch: 0 from the no-argument
     * constructor, then 1, 2 and 3 in declaration order.
     */
    public final int kind;
    /**
     * Per kind: the sync task (kind 0, stored from outside), the dialog holder (1), the SMS
     * session key (2) or a weak reference to the launching activity (3).
     */
    public Object payload;
    /**
     * Per kind: the context the receiver was registered with (0, set by register; 1, not set
     * here), the SMS retriever (2) or the task to complete (3); kind 1 clears it after
     * unregistering.
     */
    public Object state;

    /**
     * Starts with no payload, so register and onReceive do nothing useful until a sync task is
     * stored in payload.
     */
    public AuthBroadcastReceiver() {
        this.kind = 0;
    }

    public AuthBroadcastReceiver(com.google.android.gms.common.api.internal.UpdateDialogHolder dialogHolder) {
        this.kind = 1;
        this.payload = dialogHolder;
    }

    public AuthBroadcastReceiver(SmsRetrieverHelper retriever, String sessionKey) {
        this.kind = 2;
        // Fails fast on a null retriever instead of failing later inside onReceive.
        Objects.requireNonNull(retriever);
        this.state = retriever;
        this.payload = sessionKey;
    }

    public AuthBroadcastReceiver(ReceiverRegistry registry, Activity activity, TaskCompletionSource taskCompletionSource) {
        this.kind = 3;
        // The activity is held weakly so this receiver does not keep a finished activity alive.
        this.payload = new WeakReference(activity);
        this.state = taskCompletionSource;
    }

    /**
     * Used by kind 0: registers for connectivity changes with the sync task's messaging context
     * and keeps that context in state, so onReceive unregisters from the same context it
     * registered with. With no sync task it only logs.
     */
    public void register() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        SyncTask syncTask = (SyncTask) this.payload;
        if (syncTask != null) {
            Context context = syncTask.messaging.context;
            this.state = context;
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                SyncTask syncTask = (SyncTask) this.payload;
                // While the network is still down the receiver stays registered and waits for the
                // next change.
                if (syncTask != null && syncTask.hasConnectivity()) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                    }
                    // A delay of zero queues the sync to run right away.
                    FirebaseMessaging.enqueueTaskWithDelaySeconds(syncTask, 0L);
                    Context registeredContext = (Context) this.state;
                    if (registeredContext != null) {
                        registeredContext.unregisterReceiver(this);
                    }
                    // Clearing the task turns any broadcast already in flight into a no-op after
                    // unregistering.
                    this.payload = null;
                    return;
                }
                return;
            case 1:
                Uri data = intent.getData();
                // Acts only when the URI's scheme-specific part equals the Play services package
                // name exactly; a missing URI compares as null and is ignored.
                if ("com.google.android.gms".equals(data != null ? data.getSchemeSpecificPart() : null)) {
                    com.google.android.gms.common.api.internal.UpdateDialogHolder dialogHolder = (com.google.android.gms.common.api.internal.UpdateDialogHolder) this.payload;
                    com.google.android.gms.common.api.internal.LifecycleHelper connectionState = (com.google.android.gms.common.api.internal.LifecycleHelper) ((com.google.android.gms.common.api.internal.DialogCallback) dialogHolder.callback).helper;
                    connectionState.failedConnection.set(null);
                    Handler handler = connectionState.apiManager.handler;
                    handler.sendMessage(handler.obtainMessage(3));
                    // The dialog is dismissed only if it is still on screen.
                    if (((AlertDialog) dialogHolder.dialog).isShowing()) {
                        ((AlertDialog) dialogHolder.dialog).dismiss();
                    }
                    // Unregistering and clearing state under the receiver's lock means only the
                    // first of several matching broadcasts unregisters; later ones find state
                    // null.
                    synchronized (this) {
                        Context registeredContext = (Context) this.state;
                        if (registeredContext != null) {
                            registeredContext.unregisterReceiver(this);
                        }
                        this.state = null;
                        break;
                    }
                }
                break;
            case 2:
                String sessionKey = (String) this.payload;
                SmsRetrieverHelper retriever = (SmsRetrieverHelper) this.state;
                // Broadcasts with any other action are ignored and the receiver stays registered.
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                    BaseBundle extras = intent.getExtras();
                    // A non-success status skips extraction but still falls through to the
                    // unregister below.
                    if (((Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS")).getStatusCode() == CommonStatusCodes.SUCCESS) {
                        String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        SmsRetrievalSession session = retriever.sessions.get(sessionKey);
                        if (session == null) {
                            SmsRetrieverHelper.LOGGER.e("Verification code received with no active retrieval session.");
                        } else {
                            Matcher matcher = SmsRetrieverHelper.CODE_PATTERN.matcher(message);
                            // Only the first match is taken; with no match, null is written to
                            // session.code, replacing any earlier code.
                            String group = matcher.find() ? matcher.group() : null;
                            session.code = group;
                            if (group == null) {
                                SmsRetrieverHelper.LOGGER.e("Unable to extract verification code.");
                            } else if (!Strings.isNullOrEmpty(session.sessionInfo)) {
                                SmsRetrieverHelper.completeSession(retriever, sessionKey);
                            }
                        }
                    }
                    // Unregisters through the application context, so the receiver must have been
                    // registered there.
                    context.getApplicationContext().unregisterReceiver(this);
                    return;
                }
                return;
            default:
                // Reached by kind 3 and by any other kind value.
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.state;
                // If the launching activity has been collected, the task fails with status 17499
                // and the registry unregisters; otherwise the extras are checked in the order
                // OPERATION, STATUS, EXTRA_CANCELED, and the first present one decides the
                // outcome.
                if (((Activity) ((WeakReference) this.payload).get()) == null) {
                    Log.e("FederatedAuthReceiver", "Failed to unregister BroadcastReceiver because the Activity that launched this flow has been garbage collected; please do not finish() your Activity while performing a FederatedAuthProvider operation.");
                    taskCompletionSource.setException(StatusMapper.toException(new Status(17499, "Activity that started the web operation is no longer alive; see logcat for details")));
                    ReceiverRegistry.unregister(context);
                    return;
                }
                if (intent.hasExtra("com.google.firebase.auth.internal.OPERATION")) {
                    String stringExtra = intent.getStringExtra("com.google.firebase.auth.internal.OPERATION");
                    // Only the reCAPTCHA operation succeeds, with the token extra as the result,
                    // which is null if that extra is absent.
                    if ("com.google.firebase.auth.internal.ACTION_SHOW_RECAPTCHA".equals(stringExtra)) {
                        taskCompletionSource.setResult(intent.getStringExtra("com.google.firebase.auth.internal.RECAPTCHA_TOKEN"));
                        ReceiverRegistry.unregister(context);
                        return;
                    } else {
                        // An unknown operation fails the task with a WEB_CONTEXT_CANCELED message
                        // but leaves the receiver registered.
                        taskCompletionSource.setException(StatusMapper.toException(Statuses.forMessage("WEB_CONTEXT_CANCELED:" + ("Unknown operation received (" + stringExtra + ")"))));
                        return;
                    }
                }
                if (intent.hasExtra("com.google.firebase.auth.internal.STATUS")) {
                    Checks.checkArgument(intent.hasExtra("com.google.firebase.auth.internal.STATUS"));
                    Parcelable.Creator<Status> creator = Status.CREATOR;
                    byte[] statusBytes = intent.getByteArrayExtra("com.google.firebase.auth.internal.STATUS");
                    // The status arrives as parcel bytes and is rebuilt with Status.CREATOR; with
                    // no bytes, a null status is passed to the mapper.
                    taskCompletionSource.setException(StatusMapper.toException(statusBytes != null ? ParcelCodec.decode(statusBytes, creator) : null));
                    ReceiverRegistry.unregister(context);
                    return;
                }
                if (intent.hasExtra("com.google.firebase.auth.internal.EXTRA_CANCELED")) {
                    taskCompletionSource.setException(StatusMapper.toException(Statuses.forMessage("WEB_CONTEXT_CANCELED")));
                    ReceiverRegistry.unregister(context);
                    return;
                }
                // With none of the expected extras, the task stays pending and the receiver stays
                // registered.
                return;
        }
    }
}
