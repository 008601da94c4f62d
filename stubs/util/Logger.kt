// Stand-in for the player library's Log wrapper.
package util

import android.util.Log

object Logger {
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
