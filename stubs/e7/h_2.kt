// Stand-in for the Firebase core app registry.
package e7

/** A named app; [apps] is the registry, seeded with [e]. */
class h_2(val name: String) {
    /** Run with the app's name when it is deleted. */
    val deleteListeners = ArrayList<(String) -> Unit>()

    fun b() {
        apps.remove(name)
        deleteListeners.forEach { it(name) }
    }

    companion object {
        @JvmField val apps = HashMap<String, h_2>()

        @JvmStatic
        fun e(name: String) = h_2(name).also { apps[name] = it }

        @JvmStatic
        fun f(name: String) = apps[name] ?: throw IllegalStateException("No app named $name")
    }
}
