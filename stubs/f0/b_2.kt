// Stand-in for the dependency injector's state-check helper.
package f0

object b_2 {
    @JvmStatic
    fun f(message: String): Nothing = throw IllegalStateException(message)
}
