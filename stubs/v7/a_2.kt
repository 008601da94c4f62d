// Stand-in for the dependency injector's Provider interface.
package v7

fun interface a_2<T> {
    fun get(): T
}
