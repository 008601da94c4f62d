// Stand-in for the dependency injector's state-check helper.
package inject

object StateCheck {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
