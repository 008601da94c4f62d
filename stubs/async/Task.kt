// Stand-in for the async library's pending-result task.
package async

/** The first completion wins; later fail calls change nothing. */
open class Task {
    var exception: Throwable? = null
        private set
    var isComplete = false
        private set

    fun fail(error: Throwable): Boolean {
        if (isComplete) return false
        exception = error
        isComplete = true
        return true
    }
}
