// Stand-in for the player library's network type observer, its connectivity-change receiver and its 5G display-info
// check (API 31+).
package util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.dispatch.TaskRunner
import java.util.concurrent.Executors

class NetworkTypeObserver {
    @Volatile var networkType = 0
        private set

    /** Keeps the latest network type code. */
    fun updateNetworkType(type: Int) {
        networkType = type
    }

    fun currentType() = networkType

    /** On each connectivity change, works out the network type for [observer] off the main thread. */
    class Receiver(@JvmField val observer: NetworkTypeObserver, val kind: Int) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            worker.execute(TaskRunner(23, this, context))
        }

        private companion object {
            val worker = Executors.newSingleThreadExecutor()
        }
    }

    object Api31 {
        /** Reports 10 when the display info shows a 5G override (3, 4 or 5), else 5; listens once. */
        @JvmStatic
        fun disambiguate4gAnd5gNsa(context: Context, observer: NetworkTypeObserver) {
            try {
                val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val callback = object : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
                    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
                        val override = info.overrideNetworkType
                        observer.updateNetworkType(if (override == 3 || override == 4 || override == 5) 10 else 5)
                        telephony.unregisterTelephonyCallback(this)
                    }
                }
                telephony.registerTelephonyCallback(context.mainExecutor, callback)
            } catch (e: RuntimeException) {
                observer.updateNetworkType(5)
            }
        }
    }
}
