// Stand-in for the coroutines library's Flow and FlowCollector.
package flow

interface Flow {
    suspend fun collect(collector: Scope)
}

interface Collectable : Flow

fun interface Scope {
    suspend fun emit(value: Any?)
}
