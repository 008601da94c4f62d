// Stand-in for the dependency injector's Provider interface.
package inject

fun interface Provider<T> {
    fun get(): T
}
