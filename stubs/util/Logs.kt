// Stand-in for the player library's log helper and platform constants.
package util

import android.os.Build
import android.util.Log

object Logs {
    fun log(tag: String, message: String, t: Throwable?) {
        Log.e(tag, message, t)
    }
}

object Platform {
    val tag = Build.VERSION.SDK_INT
}
