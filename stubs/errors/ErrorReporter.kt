// Stand-in for the library's global error hook.
package errors

/** Hands errors to [handler]; with none set, throws them wrapped. */
object ErrorReporter {
    @Volatile
    var handler: ((Throwable) -> Unit)? = null

    fun report(t: Throwable) {
        val h = handler ?: throw RuntimeException(t)
        h(t)
    }
}
