// Stand-in for the player library's deferred start request.
package support

/** A start asked for ([pending]) that runs [onStart] when it is made ([started]). */
class StartRequest(private val onStart: Runnable) {
    var started = false
    var pending = false

    fun start() = onStart.run()
}
