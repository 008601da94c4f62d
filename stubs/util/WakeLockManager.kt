// Stand-in for the player library's wake lock manager.
package util

/** [a] is the holder whose `c` is the wake lock. */
class WakeLockManager(@JvmField val a: Any?)
