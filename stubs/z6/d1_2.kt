// Stand-in for the collections library's insertion-ordered immutable map, its key set and list multimap.
package z6

class d1_2<K, V>(@JvmField val m: Map<K, V>) {
    fun get(key: K): V? = m[key]

    fun keySet() = KeySet(m.keys)

    companion object {
        /** The map of the first [n] pairs of [keysAndValues] (k0, v0, k1, v1, ...). */
        @JvmStatic
        fun b(n: Int, keysAndValues: Array<out Any>, builder: Any?): d1_2<Any, Any> =
            d1_2((0 until n).associate { keysAndValues[2 * it] to keysAndValues[2 * it + 1] })
    }
}

class KeySet<K>(private val keys: Set<K>) : AbstractSet<K>() {
    override val size get() = keys.size

    override fun iterator() = keys.iterator()

    fun g_3() = iterator()
}

/** Values listed per key, keys in first-added order. */
class ListMultimap(pairs: Map<String, List<String>>) {
    @JvmField
    val d = d1_2(pairs.mapValues { i0_2.j(it.value) })

    fun g(key: String): i0_2<String> = d.get(key) ?: y0_2.e
}
