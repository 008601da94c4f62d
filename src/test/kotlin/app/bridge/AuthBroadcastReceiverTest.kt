package app.bridge

import android.app.Activity
import android.app.AlertDialog
import android.content.*
import android.net.ConnectivityManager
import android.net.Uri
import android.os.*
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.*
import com.google.android.gms.internal.firebase_auth_api.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import federated.ReceiverRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference
import java.util.function.BiConsumer

@RunWith(RobolectricTestRunner::class)
class AuthBroadcastReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sms = "com.google.android.gms.auth.api.phone."
    private val auth = "com.google.firebase.auth.internal."

    private fun send(intent: Intent) = app.sendBroadcast(intent).also { shadowOf(Looper.getMainLooper()).idle() }
    private fun on(r: BroadcastReceiver) = shadowOf(app).registeredReceivers.any { it.broadcastReceiver === r }

    @Test fun connectivityStartsTheSyncOnceOnline() {
        val sync = SyncTask(FirebaseMessaging(app))
        val r = AuthBroadcastReceiver().apply { payload = sync; register() }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        send(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        assertTrue(on(r) && r.payload === sync)
        shadowOf(connectivity).setActiveNetworkInfo(online)
        send(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        FirebaseMessaging.executor.submit {}.get()
        assertEquals(listOf(1, false, null), listOf(sync.runs, on(r), r.payload))
        assertFalse(on(AuthBroadcastReceiver().apply { register() }))
    }

    @Test fun playServicesUpdateReconnects() {
        val dialog = AlertDialog.Builder(Robolectric.buildActivity(Activity::class.java).setup().get()).create().apply { show() }
        val failure = AtomicReference<Any>("failed")
        val seen = mutableListOf<Int>()
        val r = AuthBroadcastReceiver(m_2(dialog, e0_2(n_2(failure, n_2.Manager(Handler(Looper.getMainLooper()) { seen += it.what; true })))))
        app.registerReceiver(r, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") })
        r.state = app
        for (pkg in listOf("com.other", "com.google.android.gms")) {
            assertEquals("failed", failure.get())
            send(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        }
        assertEquals(listOf(null, listOf(3), false, false, null), listOf(failure.get(), seen, dialog.isShowing, on(r), r.state))
    }

    @Test fun smsRetrievedTakesTheCode() {
        val got = mutableListOf<String>()
        val session = x0("info").apply { e = "old"; listeners.add(BiConsumer { info, code -> got += "$info $code" }) }
        val retriever = v0_2().apply { c["k"] = session }
        fun receive(key: String, status: Int, text: String, action: String = sms + "SMS_RETRIEVED") = AuthBroadcastReceiver(retriever, key).also {
            app.registerReceiver(it, IntentFilter(sms + "SMS_RETRIEVED"))
            it.onReceive(app, Intent(action).putExtra(sms + "EXTRA_STATUS", Status(status)).putExtra(sms + "EXTRA_SMS_MESSAGE", text))
        }
        assertTrue(on(receive("k", 0, "code 123456", "other")))
        assertFalse(on(receive("k", 13, "code 123456")))
        receive("none", 0, "code 123456")
        assertEquals("old", session.e)
        receive("k", 0, "code 12345")
        assertNull(session.e)
        assertFalse(on(receive("k", 0, "code 123456")))
        assertEquals(listOf("123456", listOf("info 123456")), listOf(session.e, got))
        assertEquals(listOf("Verification code received with no active retrieval session.", "Unable to extract verification code."),
            ShadowLog.getLogsForTag("SmsRetrieverHelper").map { it.msg })
    }

    private fun federated(intent: Intent, alive: Boolean = true) = TaskCompletionSource<Any?>().let {
        val r = AuthBroadcastReceiver(ReceiverRegistry(), Robolectric.buildActivity(Activity::class.java).get(), it)
        if (!alive) r.payload = WeakReference<Activity>(null)
        ReceiverRegistry.receiver = r
        app.registerReceiver(r, IntentFilter("federated"))
        r.onReceive(app, intent)
        listOf(with(it.task) { if (isComplete) exception?.message ?: result else null }, on(r))
    }

    @Test fun federatedAuthResults() {
        val status = Parcel.obtain().apply { Status(17020, "net").writeToParcel(this, 0) }.marshall()
        assertEquals(listOf("tok", false), federated(Intent().putExtra(auth + "OPERATION", auth + "ACTION_SHOW_RECAPTCHA").putExtra(auth + "RECAPTCHA_TOKEN", "tok")))
        assertEquals(listOf("17058: WEB_CONTEXT_CANCELED:Unknown operation received (x)", true), federated(Intent().putExtra(auth + "OPERATION", "x")))
        assertEquals(listOf("17020: net", false), federated(Intent().putExtra(auth + "STATUS", status)))
        assertEquals(listOf("17058: WEB_CONTEXT_CANCELED", false), federated(Intent().putExtra(auth + "EXTRA_CANCELED", true)))
        assertEquals(listOf("17499: Activity that started the web operation is no longer alive; see logcat for details", false), federated(Intent(), alive = false))
        assertEquals(listOf(null, true), federated(Intent()))
    }
}
