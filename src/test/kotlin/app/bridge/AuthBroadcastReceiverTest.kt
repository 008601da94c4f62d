/*
 * Drives the receiver through the four kinds its constructors select. Kind 0 re-runs a sync step
 * once the network is back, and kind 1 reacts to a package being added. Kind 2 takes a
 * verification code from a retrieved SMS, and kind 3 settles a web operation's task from result
 * extras. Each test checks both the effects and whether the receiver is still registered
 * afterwards.
 */
package app.bridge

import android.app.*
import android.content.*
import android.net.*
import android.os.*
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.firebase.messaging.FirebaseMessaging
import federated.ReceiverRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AuthBroadcastReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sms = "com.google.android.gms.auth.api.phone."
    private val auth = "com.google.firebase.auth.internal."

    // Broadcasts arrive on the main looper, which is idled so that onReceive has run before
    // anything is asserted.
    private fun send(i: Intent) = app.sendBroadcast(i).also { ShadowLooper.idleMainLooper() }
    // True while this exact receiver instance is still among the app's registered receivers.
    private fun on(r: Any) = shadowOf(app).registeredReceivers.any { it.broadcastReceiver === r }

    @Test fun kind0Connectivity() {
        val sync = SyncTask(FirebaseMessaging(app)); val r = AuthBroadcastReceiver().apply { payload = sync; register() }
        val cm = app.getSystemService(ConnectivityManager::class.java)!!; val online = cm.activeNetworkInfo
        val change = Intent("android.net.conn.CONNECTIVITY_CHANGE")
        // While offline, the change is ignored: the receiver stays registered and keeps its sync
        // payload.
        shadowOf(cm).setActiveNetworkInfo(null); send(change); assertTrue(on(r) && r.payload === sync)
        // Once online, the sync is handed to the messaging executor. The empty task is waited on
        // so that the sync has run before the checks.
        shadowOf(cm).setActiveNetworkInfo(online); send(change); FirebaseMessaging.executor.submit {}.get()
        // The sync ran once, and the receiver unregistered itself and dropped its payload.
        assertEquals(listOf(1, false, null), listOf(sync.runs, on(r), r.payload))
        // Registering without a payload leaves nothing registered.
        assertFalse(on(AuthBroadcastReceiver().apply { register() }))
    }

    @Test fun kind1Package() {
        val dialog = AlertDialog.Builder(app).create().apply { show() }
        val failure = java.util.concurrent.atomic.AtomicReference<Any>("failed"); val seen = ArrayList<Int>()
        // The handler records message codes. The failure reference starts non-null, so clearing it
        // is visible.
        val r = AuthBroadcastReceiver(UpdateDialogHolder(dialog, DialogCallback(LifecycleHelper(failure, LifecycleHelper.Manager(Handler { seen += it.what; true })))))
        app.registerReceiver(r, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }); r.state = app
        fun added(p: String) = send(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$p")))
        // A package other than the watched one changes nothing.
        added("com.other"); assertEquals("failed", failure.get()); added("com.google.android.gms")
        // The watched package clears the failure, sends message 3, dismisses the dialog, and
        // unregisters the receiver while clearing its state.
        assertEquals(listOf(null, listOf(3), false, false, null), listOf(failure.get(), seen, dialog.isShowing, on(r), r.state))
    }

    @Test fun kind2Sms() {
        // The session starts with a stale code and a listener that records each delivered code
        // together with the session info.
        val got = ArrayList<String>(); val session = SmsRetrievalSession("info").apply { code = "old"; listeners.add { i, c -> got += "$i $c" } }
        // Each call builds a fresh receiver for one retrieval key, registers it and delivers one
        // broadcast directly. The defaults describe a six-digit code with status 0.
        fun receive(text: String = "code 123456", key: String = "k", status: Int = 0, action: String = "SMS_RETRIEVED") =
            AuthBroadcastReceiver(SmsRetrieverHelper().apply { sessions["k"] = session }, key).also {
                app.registerReceiver(it, IntentFilter(sms + "SMS_RETRIEVED"))
                it.onReceive(app, Intent(sms + action).putExtra(sms + "EXTRA_STATUS", Status(status)).putExtra(sms + "EXTRA_SMS_MESSAGE", text))
            }
        // A foreign action is ignored and the receiver stays registered. Status 13 unregisters it
        // without changing the session's code.
        assertTrue(on(receive(action = "other"))); assertFalse(on(receive(status = 13)))
        // An unknown key logs a warning and leaves the stale code.
        receive(key = "none"); assertEquals("old", session.code)
        // Five digits cannot be extracted, and the session's code is cleared.
        receive("code 12345"); assertNull(session.code)
        // A valid message stores the six digits, notifies the listener once and unregisters the
        // receiver.
        assertFalse(on(receive())); assertEquals(listOf("123456", listOf("info 123456")), listOf(session.code, got))
        // Exactly these two warnings are logged, in this order, from the unknown key and the short
        // code.
        assertEquals(listOf("Verification code received with no active retrieval session.", "Unable to extract verification code."),
            ShadowLog.getLogsForTag("SmsRetrieverHelper").map { it.msg })
    }

    // Builds a kind 3 receiver, registers it and feeds it one intent. Returns the task's error
    // message or result (null while still pending), together with whether the receiver stayed
    // registered. A null activity stands for an origin that is gone.
    private fun federated(activity: Activity? = Activity(), extras: Intent.() -> Unit) = com.google.android.gms.tasks.TaskCompletionSource<Any?>().let {
        val r = AuthBroadcastReceiver(ReceiverRegistry(), activity, it)
        ReceiverRegistry.receiver = r; app.registerReceiver(r, IntentFilter("f")); r.onReceive(app, Intent().apply(extras))
        listOf(with(it.task) { if (isComplete) exception?.message ?: result else null }, on(r))
    }

    @Test fun kind3Auth() {
        // The show-recaptcha operation completes the task with the token and unregisters.
        assertEquals(listOf("tok", false), federated { putExtra(auth + "OPERATION", auth + "ACTION_SHOW_RECAPTCHA"); putExtra(auth + "RECAPTCHA_TOKEN", "tok") })
        // An unknown operation fails the task but leaves the receiver registered.
        assertEquals(listOf("17058: WEB_CONTEXT_CANCELED:Unknown operation received (x)", true), federated { putExtra(auth + "OPERATION", "x") })
        // A parceled status extra fails the task with that status's code and message.
        assertEquals(listOf("17020: net", false), federated { putExtra(auth + "STATUS", Parcel.obtain().apply { Status(17020, "net").writeToParcel(this, 0) }.marshall()) })
        assertEquals(listOf("17058: WEB_CONTEXT_CANCELED", false), federated { putExtra(auth + "EXTRA_CANCELED", true) })
        // Without an activity, the task fails and the receiver unregisters.
        assertEquals(listOf("17499: Activity that started the web operation is no longer alive; see logcat for details", false), federated(null) {})
        // With no recognised extra, the task stays pending and the receiver stays registered.
        assertEquals(listOf(null, true), federated {})
    }
}
