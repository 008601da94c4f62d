// Stand-in for the player library's player internals (listener, owner, player); the work is player.PlayerImpl's.
package video

import common.Format
import common.VideoSize
import util.ListenerSet

/** A listener attached to [owner]. */
class ComponentListener(@JvmField val owner: Owner)

class Owner(@JvmField val player: Player)

class Player : player.PlayerImpl() {
    var videoSize: VideoSize? = null
    var videoFormat: Format? = null
    var countersListener: Any? = null
    val listeners = ListenerSet()
}
