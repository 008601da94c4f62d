// Stand-in for the player library's Consumer interface.
package n1

fun interface f_2<T> {
    fun accept(value: T)
}
