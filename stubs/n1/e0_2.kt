// Stand-in for the player library's handler wrapper under its shrunk name; the work is util.HandlerWrapper's.
package n1

import android.os.Handler
import util.HandlerWrapper

class e0_2(handler: Handler) : HandlerWrapper(handler) {
    val a: Handler get() = handler

    fun c(runnable: Runnable): Boolean = post(runnable)
}
