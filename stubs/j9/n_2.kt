// Stand-in for the Flutter Firebase plugin registry.
package j9

class n_2 {
    val listeners = ArrayList<Any>()

    fun c() = listeners.clear()

    companion object {
        /** Cached plugin constants by app name. */
        @JvmField val A = HashMap<Any?, Any?>()
    }
}
