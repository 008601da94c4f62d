// Stand-in for the player library's multi-role holder (wake lock or renderer in [c]).
package j7

class u_2(@JvmField var c: Any?) {
    companion object {
        /** Hands the decoder counters to [target], an n1.f_2. */
        @JvmStatic
        fun f(target: Any?, counters: r1.b_2?) {
            @Suppress("UNCHECKED_CAST")
            (target as n1.f_2<Any?>).accept(counters)
        }
    }
}
