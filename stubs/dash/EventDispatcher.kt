// Stand-in for the player library's media source event dispatcher.
package dash

import source.LoadEventInfo
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/** Hands each load event, by name with its info and other arguments, to every listener. */
class EventDispatcher {
    fun interface Listener {
        fun onEvent(name: String, info: LoadEventInfo, args: List<Any?>)
    }

    val listeners = CopyOnWriteArrayList<Listener>()

    private fun send(name: String, info: LoadEventInfo, vararg args: Any?) = listeners.forEach { it.onEvent(name, info, args.asList()) }

    fun loadStarted(info: LoadEventInfo, dataType: Int, trackType: Int, format: Any?, selectionReason: Int, selectionData: Any?, startUs: Long, endUs: Long, retryCount: Int) =
        send("loadStarted", info, dataType, trackType, format, selectionReason, selectionData, startUs, endUs, retryCount)

    fun loadCompleted(info: LoadEventInfo, dataType: Int) = send("loadCompleted", info, dataType)

    fun loadError(info: LoadEventInfo, dataType: Int, error: IOException, wasCanceled: Boolean) = send("loadError", info, dataType, error, wasCanceled)

    fun loadCanceled(info: LoadEventInfo, dataType: Int) = send("loadCanceled", info, dataType)
}
