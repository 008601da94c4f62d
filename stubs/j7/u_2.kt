// Stand-in for the player library's multi-role holder (wake lock or renderer in [c]).
package j7

class u_2(@JvmField var c: Any?) {
    companion object {
        /** Hands the decoder counters to [target], a util.Consumer. */
        @JvmStatic
        fun f(target: Any?, counters: r1.b_2?) {
            @Suppress("UNCHECKED_CAST")
            (target as util.Consumer<Any?>).accept(counters)
        }
    }
}
