// Stand-in for the coroutines library's collector wrapper used by flow operators.
package operators

import flow.Scope

/** Kind 1 (the only kind used) hands each value on unchanged. */
class ScopeAdapter(private val scope: Scope, val kind: Int) : Scope {
    override suspend fun emit(value: Any?) = scope.emit(value)
}
