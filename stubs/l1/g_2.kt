// Stand-in for the player library's AudioManager cache; the lookup is audio.AudioManagers'.
package l1

import android.content.Context
import android.media.AudioManager
import audio.AudioManagers

object g_2 {
    @JvmField var a: AudioManager? = null

    @JvmStatic
    fun get(context: Context): AudioManager = a ?: AudioManagers.get(context).also { a = it }
}
