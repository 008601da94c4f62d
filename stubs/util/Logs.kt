// Stand-in for the player library's log helper.
package util

import android.util.Log

object Logs {
    fun log(tag: String, message: String, t: Throwable?) {
        Log.e(tag, message, t)
    }
}
