// Stand-in for the player library's internal player core.
package player

import android.content.Context

class PlayerCore(val context: Context, val audioSessionState: AudioSessionState)

/** The audio session id and who hears of it: [listener], called on [eventHandler] (a util.HandlerWrapper). */
class AudioSessionState(val eventHandler: Any, val listener: (Int) -> Unit) {
    var audioSessionId = 0
}
