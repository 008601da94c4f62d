// Stand-in for the futures library's completer of a future.
package futures

class Completer {
    /** The future this completer completes. */
    @JvmField var future: Any? = null

    fun setException(t: Throwable) {
        (future as AbstractResolvableFuture<*>).setException(t)
    }
}
