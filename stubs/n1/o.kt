// Stand-in for the player library's 5G display-info check (API 31+).
package n1

import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager

object o {
    /** Reports 10 when the display info shows a 5G override (3, 4 or 5), else 5; listens once. */
    @JvmStatic
    fun a(context: Context, observer: r_2) {
        try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val callback = object : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
                override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
                    val override = info.overrideNetworkType
                    observer.c(if (override == 3 || override == 4 || override == 5) 10 else 5)
                    telephony.unregisterTelephonyCallback(this)
                }
            }
            telephony.registerTelephonyCallback(context.mainExecutor, callback)
        } catch (e: RuntimeException) {
            observer.c(5)
        }
    }
}
