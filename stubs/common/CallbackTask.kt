// Stand-in for the player library's posted listener callback.
package common

import audio.AudioListener

/** Kind 25 tells an AudioListener its track was released. */
class CallbackTask(private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 25) (target as AudioListener).onAudioTrackReleased()
    }
}
