// Stand-in for the player library's Consumer interface.
package util

fun interface Consumer<T> {
    fun accept(value: T)
}
