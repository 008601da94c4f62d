// Stand-in for the player library's network type observer.
package n1

class r_2 {
    @Volatile var networkType = 0
        private set

    /** Keeps the latest network type code. */
    fun c(type: Int) {
        networkType = type
    }

    fun currentType() = networkType
}
