// Stand-in for the player library's network type change for the bandwidth meter.
package util

import bandwidth.MeterListener
import java.lang.ref.WeakReference

/** A network change to hand to the meter behind [listenerRef] (DispatchTask kind 14); [monitor] holds the current type. */
class NetworkTypeUpdate(val listenerRef: WeakReference<MeterListener>, val monitor: NetworkTypeObserver)
