/*
 * Checks that the factory function builds a new client bound to the given context on each call,
 * and that it reports its name and arity.
 */
package app.auth

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import signin.AuthClientImpl

@RunWith(RobolectricTestRunner::class)
class AuthClientFactoryTest {
    @Test fun factoryBuildsNewClientPerCall() {
        val ctx = RuntimeEnvironment.getApplication()
        val f = AuthClientFactory.FACTORY
        val client = f(ctx) as AuthClientImpl
        assertSame(ctx, client.context)
        // Two calls must give distinct instances, so the factory caches nothing.
        assertNotSame(client, f(ctx))
        assertEquals("getAuthorizationClient" to 1, f.name to f.arity)
    }
}
