// Stand-in for the player library's audio sink listener.
package audio

fun interface AudioListener {
    fun onAudioTrackReleased()
}
