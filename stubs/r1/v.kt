// Stand-in for the player library's event objects and types in package r1.
package r1

/** The video-size-changed event (callback 25) carrying [a]. */
class v(@JvmField val a: k1.d1_2?) : analytics.EventAction(25, a)

/** Listener marker; type only. */
class d_2

/** Decoder counters; type only. */
class b_2
