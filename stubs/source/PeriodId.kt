// Stand-in for the player library's media period id.
package source

/** Names a period by its uid; a nested period (an ad, say) carries its index. */
open class PeriodId(val uid: Any?, val nestedIndex: Int = -1) {
    fun isNested() = nestedIndex != -1

    override fun equals(other: Any?) = other is PeriodId && uid == other.uid && nestedIndex == other.nestedIndex

    override fun hashCode() = 31 * (uid?.hashCode() ?: 0) + nestedIndex
}

class PeriodKey(uid: Any?) : PeriodId(uid)
