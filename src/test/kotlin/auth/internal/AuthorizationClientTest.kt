/*
 * Checks AuthorizationClient's fixed service settings and how it wraps binders. createInterface
 * returns null for a null binder. It returns the binder's own local interface when one is attached
 * under the service descriptor. Otherwise it returns an AuthorizationService wrapping the binder;
 * that proxy, like ConsentService and IdentityProxy built the same way, reports the binder, the
 * descriptor and mode 0.
 */
package auth.internal

import android.os.*
import app.dispatch.ClientConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthorizationClientTest {
    private val desc = "com.google.android.gms.auth.api.identity.internal.IAuthorizationService"
    private val client = AuthorizationClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), ClientConfig(), null, null)

    @Test fun settings() {
        // The extras must be the very sessionBundle object, and they map session_id to null.
        val extras = client.extraArgs
        assertEquals(listOf(219, 0, 17895000, desc, "com.google.android.gms.auth.api.identity.service.authorization.START", true, true, true, null),
            listOf(client.serviceId, client.flags, client.minVersion, client.serviceDescriptor, client.startServiceAction,
                client.usesDynamicLookup(), client.usesTelemetry(), extras.containsKey("session_id"), extras.getString("session_id")))
        assertSame(client.sessionBundle, extras)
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
}
