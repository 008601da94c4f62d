// Stand-in for the player library's multi-role holder (wake lock or renderer in [value]).
package util

class Holder(@JvmField var value: Any?) {
    companion object {
        /** Hands the decoder counters to [target], a util.Consumer. */
        @JvmStatic
        fun sendCounters(target: Any?, counters: video.DecoderCounters?) {
            @Suppress("UNCHECKED_CAST")
            (target as Consumer<Any?>).accept(counters)
        }
    }
}
