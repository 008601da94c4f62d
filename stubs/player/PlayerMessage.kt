// Stand-in for the player library's player message and its error.
package player

class PlayerException(message: String?) : Exception(message)

/** A message for [target]; the delivering thread marks it processed and wakes waiters. */
class PlayerMessage(val target: Target, val type: Int, val content: Any?) {
    fun interface Target {
        @Throws(PlayerException::class)
        fun handleMessage(type: Int, content: Any?)
    }

    var isDelivered = false
    var isProcessed = false

    @Synchronized
    fun markProcessed(delivered: Boolean) {
        isDelivered = isDelivered || delivered
        isProcessed = true
        (this as Object).notifyAll()
    }
}
