// Stand-in for the dependency injector's optional provider, set once.
package k7

import v7.a_2

/** Resolves through [b] until provided; [a] caches the resolved value. */
class p_2<T> : a_2<T?> {
    @JvmField var a: Any? = null
    @Suppress("UNCHECKED_CAST")
    @JvmField var b: a_2<T?> = d as a_2<T?>

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    override fun get(): T? {
        if (a == null) a = b.get()
        return a as T?
    }

    companion object {
        @JvmField val d = a_2<Any?> { null }
    }
}
