// Stand-in for the messaging plug-in's foreground check.
package util

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.app.KeyguardManager
import android.content.Context

object AppState {
    /** True when the screen is unlocked and this app's process is in the foreground. */
    @JvmStatic
    fun isForeground(context: Context): Boolean {
        if (context.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked) return false
        return context.getSystemService(ActivityManager::class.java)!!.runningAppProcesses.orEmpty()
            .any { it.processName == context.packageName && it.importance == IMPORTANCE_FOREGROUND }
    }
}
