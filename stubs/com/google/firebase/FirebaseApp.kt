// Stand-in for the Firebase core app registry.
package com.google.firebase

/** A named app; [apps] is the registry, seeded with [initializeApp]. */
class FirebaseApp(val name: String) {
    /** Run with the app's name when it is deleted. */
    val deleteListeners = ArrayList<(String) -> Unit>()

    fun delete() {
        apps.remove(name)
        deleteListeners.forEach { it(name) }
    }

    companion object {
        @JvmField val apps = HashMap<String, FirebaseApp>()

        @JvmStatic
        fun initializeApp(name: String) = FirebaseApp(name).also { apps[name] = it }

        @JvmStatic
        fun getInstance(name: String) = apps[name] ?: throw IllegalStateException("No app named $name")
    }
}
