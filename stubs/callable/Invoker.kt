// Stand-in for the library's one-argument function interface.
package callable

fun interface Invoker {
    fun invoke(arg: Any?): Any?
}
