// Stand-in for the player library's posted listener call.
package util

import player.AudioSessionState

/** Calls a listener of [target] with [value]; kind 0 (the only one used) gives the audio session id. */
class PendingCall(val target: Any, val value: Int, val kind: Int) : Runnable {
    override fun run() = (target as AudioSessionState).listener(value)
}
