// Stand-in for the player library's becoming-noisy receiver.
package audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import app.dispatch.DispatchTask

/** On AUDIO_BECOMING_NOISY posts DispatchTask(this, 13), which pauses [listener]'s player while [state] is active. */
class AudioReceiver(private val handler: Handler, val listener: Listener) : BroadcastReceiver() {
    class State {
        var active = false
    }

    class Listener(val player: Player)

    fun interface Player {
        fun updateState(reason: Int, playWhenReady: Boolean)
    }

    val state = State()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) handler.post(DispatchTask(this, 13))
    }
}
