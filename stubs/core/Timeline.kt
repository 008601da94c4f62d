// Stand-in for the player library's timeline, period and player types.
package core

/** A timeline of periods named by their uids; every period starts [offset] ms into its window. */
open class Timeline(vararg val uids: Any?) {
    var offset = 0L

    open fun isEmpty(): Boolean = uids.isEmpty()

    fun getUidOfPeriod(index: Int): Any? = uids[index]

    open fun getIndexOfPeriod(uid: Any?): Int = uids.indexOf(uid)

    open fun getPeriod(uid: Any?, period: Period): Period {
        require(getIndexOfPeriod(uid) >= 0)
        period.uid = uid
        period.offset = offset
        return period
    }
}

class Period {
    var offset = 0L
    var uid: Any? = null
}

interface Player {
    fun getCurrentPeriodIndex(): Int
    fun getTimeline(): Timeline
}
