// Stand-in for the player library's audio output and its capabilities monitor.
package audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat

class AudioOutput(val monitor: CapabilitiesMonitor?)

fun interface OutputListener {
    fun onCapabilitiesChanged(capabilities: Capabilities)
}

/** Follows the routed device and tells [listener] when the capabilities change. */
class CapabilitiesMonitor(val context: Context, val attributes: AudioAttributes?, private val listener: OutputListener?) {
    var routedDevice: AudioDeviceInfo? = null
    var capabilities: Capabilities? = null
        private set

    fun update(caps: Capabilities) {
        if (caps != capabilities) {
            capabilities = caps
            listener?.onCapabilitiesChanged(caps)
        }
    }
}

data class Capabilities(val encodings: List<Int>, val maxChannels: Int) {
    companion object {
        /** The formats and largest channel count of the device's profiles; 16-bit PCM stereo when it has none. */
        @JvmStatic
        fun resolve(context: Context, attributes: AudioAttributes?, device: AudioDeviceInfo?): Capabilities {
            val profiles = device?.audioProfiles.orEmpty()
            return Capabilities(
                profiles.map { it.format }.distinct().ifEmpty { listOf(AudioFormat.ENCODING_PCM_16BIT) },
                profiles.flatMap { it.channelMasks.asList() }.maxOfOrNull(Integer::bitCount) ?: 2,
            )
        }
    }
}
