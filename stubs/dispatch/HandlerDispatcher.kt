// Stand-in for the coroutine library's Handler-backed dispatcher.
package dispatch

import android.os.Handler

class HandlerDispatcher(val handler: Handler) {
    fun dispatch(r: Runnable) = handler.post(r)
}
