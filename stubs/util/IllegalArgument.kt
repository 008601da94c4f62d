// Stand-in for the library's failed-argument helper.
package util

object IllegalArgument {
    @JvmStatic
    fun fail() {
        throw IllegalArgumentException()
    }
}
