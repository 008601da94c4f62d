// Stand-in for the player library's player, as the period queue reads it.
package playback

import core.Player
import core.Timeline

class PlayerImpl(@JvmField var timeline: Timeline = Timeline(), @JvmField var currentPeriodIndex: Int = 0) :
    player.PlayerImpl(), Player {
    override fun getTimeline() = timeline

    override fun getCurrentPeriodIndex() = currentPeriodIndex
}
