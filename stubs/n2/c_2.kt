// Stand-in for the player library's video renderer, which reports video sizes to [h].
package n2

class c_2(@JvmField val h: SizeListener)

fun interface SizeListener {
    fun a(size: k1.d1_2?)
}
