// Stand-in for the library's immutable list and its builder.
package collect

abstract class FrozenList : AbstractList<Any?>() {
    companion object {
        /**
         * Null items are kept, whereas the library's immutable list rejects them.
         */
        @JvmStatic
        fun copyOf(items: Collection<*>): FrozenList = items as? FrozenList ?: ArrayFrozenList(items.toTypedArray())
    }
}

class ArrayFrozenList(private val items: Array<Any?>) : FrozenList() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]
}

class ListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?) = apply { items.add(item) }

    fun build() = ArrayFrozenList(items.toTypedArray())
}
