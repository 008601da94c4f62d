package auth.internal

import android.content.*
import android.os.*
import app.dispatch.ClientConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.q_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthorizationClientTest {
    private val desc = "com.google.android.gms.auth.api.identity.internal.IAuthorizationService"
    private val app = RuntimeEnvironment.getApplication()
    private var connected: Bundle? = null
    private val cb = object : q_2 {
        override fun onConnected(extras: Bundle?) { connected = extras }
        override fun onConnectionSuspended(cause: Int) {}
        override fun onConnectionFailed(result: ConnectionResult) {}
    }
    private val client = AuthorizationClient(app, Looper.getMainLooper(), ClientConfig(), cb, cb)

    @Test fun settings() {
        assertEquals(listOf(219, 0, 17895000, desc, true, true),
            listOf(client.serviceId, client.flags, client.minVersion, client.serviceDescriptor, client.usesDynamicLookup(), client.usesTelemetry()))
        assertTrue(client.extraArgs.containsKey("session_id"))
        assertNull(client.extraArgs.getString("session_id"))
        assertSame(Preconditions.FEATURES, client.features)
    }

    @Test fun createInterface() {
        assertNull(client.createInterface(null))
        val local = Binder()
        val svc = AuthorizationService(local, desc, 1).also { local.attachInterface(it, desc) }
        assertSame(svc, client.createInterface(local))
        val plain = Binder()
        val made = client.createInterface(plain) as AuthorizationService
        for (p in listOf(made, ConsentService(plain, desc, 0), IdentityProxy(plain, desc, 0)))
            assertEquals(listOf(plain, desc, 0), listOf(p.asBinder(), p.descriptor, p.mode))
    }

    @Test fun connectBindsStartActionAndSendsSession() {
        val binder = Binder()
        val intent = Intent("com.google.android.gms.auth.api.identity.service.authorization.START").setPackage("com.google.android.gms")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName("p", "s"), binder)
        client.connect()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(binder, (client.service as AuthorizationService).remote)
        assertSame(client.sessionBundle, connected)
    }
}
