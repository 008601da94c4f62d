// Stand-in for the player library's extractor output that takes a seek map.
package h2

class v0_2 {
    var seekMap: p2.c0_2? = null
        private set

    fun E(map: p2.c0_2?) {
        seekMap = map
    }
}
