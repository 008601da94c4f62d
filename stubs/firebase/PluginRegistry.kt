// Stand-in for the Flutter Firebase plugin registry.
package firebase

/** [c] clears the registered listeners. */
class PluginRegistry {
    val listeners = ArrayList<Any>()

    fun c() = listeners.clear()

    companion object {
        /** Cached plugin constants by app name. */
        @JvmField val cachedConstants = HashMap<Any?, Any?>()
    }
}
