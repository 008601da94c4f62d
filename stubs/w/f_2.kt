// Stand-in for the library's precondition checks.
package w

object f_2 {
    @JvmStatic
    fun h(ok: Boolean) = require(ok)

    @JvmStatic
    fun t(ok: Boolean) = check(ok)
}
