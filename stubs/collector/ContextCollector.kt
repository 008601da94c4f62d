// Stand-in for the coroutines library's SafeCollector.
package collector

import flow.Scope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Forwards values emitted in [context] to [scope]; once released, it takes none. */
class ContextCollector(private val scope: Scope, private val context: CoroutineContext) : Scope {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released && coroutineContext == context) { "Flow invariant is violated: emission from another coroutine or after completion" }
        scope.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
