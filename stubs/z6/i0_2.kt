// Stand-in for the collections library's immutable list, its array-backed form and its builder.
package z6

abstract class i0_2<out E> : AbstractList<E>() {
    companion object {
        @JvmStatic
        fun <E> j(items: Collection<E>): i0_2<E> = items as? i0_2<E> ?: y0_2(items.toTypedArray<Any?>())
    }
}

class y0_2<out E>(private val items: Array<out Any?>) : i0_2<E>() {
    override val size get() = items.size

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int) = items[index] as E

    companion object {
        @JvmField
        val e: i0_2<Nothing> = y0_2(emptyArray())
    }
}

class f0_2(capacity: Int) {
    private val items = ArrayList<Any?>(capacity)

    fun b(item: Any?): f0_2 = apply { items.add(item) }

    fun f(): i0_2<Any?> = i0_2.j(items.toList())
}
