// Stand-in for the player library's wake lock manager.
package n1

/** [a] is the holder whose `c` is the wake lock. */
class l0_2(@JvmField val a: Any?)
