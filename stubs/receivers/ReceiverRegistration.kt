// Stand-in for the player library's receiver registration and result callback.
package receivers

/** A receiver registered on [context]; DispatchTask kind 12 unregisters it. */
class ReceiverRegistration(val context: Any, val receiver: Any)

fun interface ResultCallback {
    fun onResult(result: Any?)
}
