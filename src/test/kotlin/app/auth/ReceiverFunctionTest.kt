/*
 * Exercises the receiver-bound function in two modes. Kind 0 casts the receiver to a provider
 * factory and returns a context provider. Any other kind treats the receiver as a task and fails
 * it with the argument.
 */
package app.auth

import async.Task
import callbacks.ProviderFactory
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import providers.ContextProvider

@RunWith(RobolectricTestRunner::class)
class ReceiverFunctionTest {
    /**
     * Only the receiver and the kind vary; the other constructor arguments are fixed.
     */
    private fun fn(receiver: Any?, kind: Int) = ReceiverFunction(1, receiver, Any::class.java, "f", "f()V", 0, kind)

    @Test fun kind0GivesContextProvider() {
        val ctx = RuntimeEnvironment.getApplication()
        val p = fn(object : ProviderFactory {}, 0)(ctx) as ContextProvider
        assertEquals(ctx to 2, p.context to p.kind)
        // A receiver that is not a factory fails with ClassCastException only when the function is
        // invoked.
        assertThrows(ClassCastException::class.java) { fn("not a factory", 0)(ctx) }
    }

    @Test fun otherKindFailsTask() {
        val task = Task()
        val e = RuntimeException()
        // Returns Unit and records the very same exception instance on the task.
        assertEquals(Unit, fn(task, 1)(e))
        assertSame(e, task.exception)
    }
}
