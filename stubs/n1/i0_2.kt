// Stand-in for the player library's time utilities.
package n1

object i0_2 {
    /** Milliseconds to microseconds; the unset and end-of-source markers pass through. */
    @JvmStatic
    fun O(ms: Long): Long = if (ms == -9223372036854775807L || ms == Long.MIN_VALUE) ms else ms * 1000
}
