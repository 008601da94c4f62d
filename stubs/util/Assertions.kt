// Stand-in for the player library's Assertions (precondition checks).
package util

object Assertions {
    @JvmStatic
    fun checkArgument(ok: Boolean) = require(ok)

    @JvmStatic
    fun checkState(ok: Boolean) = check(ok)
}
