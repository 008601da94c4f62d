// Stand-in for the player library's AudioManager lookup.
package audio

import android.content.Context
import android.media.AudioManager

object AudioManagers {
    @JvmStatic
    fun get(context: Context): AudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
