// Stand-in for the player library's handler wrapper.
package util

import android.os.Handler

open class HandlerWrapper(val handler: Handler) {
    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}
