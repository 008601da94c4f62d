// Stand-in for the player library's player internals (listener, owner, player) under shrunk names; the work is player.PlayerImpl's.
package video

import common.Format
import common.VideoSize
import util.ListenerSet

/** A listener attached to [b]. */
class ComponentListener(@JvmField val b: Owner)

class Owner(@JvmField val a: Player)

class Player : player.PlayerImpl() {
    var e0: VideoSize? = null
    var S: Format? = null
    var countersListener: Any? = null
    val listeners = ListenerSet()
}
