// Stand-in for the credential library's selector request and its callback.
package selection

fun interface ErrorCallback {
    fun onError(e: Exception)
}

class SelectionRequest(private val callback: ErrorCallback) {
    fun callback() = callback
}
