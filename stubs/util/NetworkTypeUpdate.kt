// Stand-in for the player library's network type observer.
package util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import bandwidth.MeterListener
import java.lang.ref.WeakReference

/** A network change to hand to the meter behind [listenerRef] (DispatchTask kind 14). */
class NetworkTypeUpdate(val listenerRef: WeakReference<MeterListener>, val monitor: NetworkTypeMonitor)

/** Current network type: 0 unknown, 1 offline, 2 wifi, 3-5 2G-4G, 6 other cell, 7 ethernet, 8 other, 9 5G. */
class NetworkTypeMonitor(private val context: Context) {
    @Suppress("DEPRECATION")
    fun currentType(): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return 0
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return 1
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 2
            ConnectivityManager.TYPE_ETHERNET -> 7
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 3
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                TelephonyManager.NETWORK_TYPE_LTE -> 5
                TelephonyManager.NETWORK_TYPE_NR -> 9
                else -> 6
            }
            else -> 8
        }
    }
}
