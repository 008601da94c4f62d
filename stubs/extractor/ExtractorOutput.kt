// Stand-in for the player library's extractor output that takes a seek map.
package extractor

class ExtractorOutput {
    var seekMap: SeekMap? = null
        private set

    fun seekMap(map: SeekMap?) {
        seekMap = map
    }
}
