// Stand-in for the dependency injector's optional provider, set once.
package inject

/** Resolves through [delegate] until provided; [a] caches the resolved value. */
class OptionalProvider<T> : Provider<T?> {
    @JvmField var a: Any? = null
    @Suppress("UNCHECKED_CAST")
    @JvmField var delegate: Provider<T?> = EMPTY_PROVIDER as Provider<T?>

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    override fun get(): T? {
        if (a == null) a = delegate.get()
        return a as T?
    }

    companion object {
        @JvmField val EMPTY_PROVIDER = Provider<Any?> { null }
    }
}
