// Stand-in for the player library's listener set that keeps a state value.
package l

import util.ListenerSet

/** [f] is the current state; [c] is the util.HandlerWrapper its listeners are notified on. */
class n_2(@JvmField var f: Any?, @JvmField val c: Any?) : ListenerSet()
