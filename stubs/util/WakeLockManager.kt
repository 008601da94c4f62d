// Stand-in for the player library's wake lock manager.
package util

/** [a] is the holder whose `value` is the wake lock. */
class WakeLockManager(@JvmField val a: Any?)
