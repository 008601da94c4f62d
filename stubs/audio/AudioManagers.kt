// Stand-in for the player library's AudioManager lookup and its cached AudioManager.
package audio

import android.content.Context
import android.media.AudioManager

object AudioManagers {
    @JvmField var audioManager: AudioManager? = null

    @JvmStatic
    fun get(context: Context): AudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
