// Stand-in for the player library's internal player state and its playlist update types.
package player

import analytics.AnalyticsCollector
import core.Period
import core.Timeline
import listeners.ListenerDispatch
import source.PeriodId

/** The player's view of its playlist: sources, current snapshot, masking and pending acknowledgements. */
class Shell(val sources: List<SourceEntry>, var snapshot: PlaybackSnapshot, analytics: AnalyticsCollector = AnalyticsCollector()) :
    PlayerImpl(analytics) {
    var pendingAcks = 0
    var discontinuityReason = 0
    var hasPendingDiscontinuity = false
    var maskingIndex = -1
    var maskingPosition = 0L
    val period = Period()
    var pending: Gate? = null
    val listeners = ListenerDispatch()
    var notified: List<Any?>? = null

    /** The masked index while the timeline is empty, else the index of the child holding the current period. */
    fun currentIndex(): Int = if (snapshot.timeline.isEmpty()) maskingIndex
    else (snapshot.timeline as ListTimeline).timelines.indexOfFirst { it.getIndexOfPeriod(snapshot.periodId.uid) >= 0 }

    fun notify(info: PlaybackSnapshot, timelineReason: Int, discontinuity: Boolean, discontinuityReason: Int, position: Long, previousIndex: Int) {
        snapshot = info
        notified = listOf(info, timelineReason, discontinuity, discontinuityReason, position, previousIndex)
        ListenerDispatch.deliver(listeners, notified)
    }
}

class PlaybackSnapshot(val timeline: Timeline, val periodId: PeriodId, val startPosition: Long, val position: Long)

class PlaybackUpdate(val info: PlaybackSnapshot) {
    var acks = 0
    var hasDiscontinuity = false
    var discontinuityReason = 0
}

/** A timeline made of the sources' child timelines, in order. */
class ListTimeline(val timelines: Array<Timeline>) : Timeline() {
    override fun isEmpty() = timelines.all { it.isEmpty() }

    override fun getPeriod(uid: Any?, period: Period): Period = timelines.first { it.getIndexOfPeriod(uid) >= 0 }.getPeriod(uid, period)
}

class SourceEntry(var timeline: Timeline)

/** Lock object handed along with a disable event. */
class Gate

class Trampoline(val value: Any?)
