/*
 * Checks SmallImmutableList, which shows the first count slots of a backing array that it keeps by
 * reference, and the read-only java.util.List behaviour it inherits.
 */
package auth.internal

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmallImmutableListTest {
    private val array = arrayOf<Any?>("a", "b", "x")
    /**
     * Count 2 over three slots hides "x": size is 2, and index 2 throws even though the array has
     * that slot.
     */
    private val list = SmallImmutableList(2, array)

    @Test fun getWithinCountAndCopyInto() {
        assertEquals(listOf(2, "b", 0, 2, false, array), listOf(list.size, list[1], list.startIndex(), list.endIndex(), list.isPartial, list.internalArray()))
        assertThrows(IndexOutOfBoundsException::class.java) { list[2] }
        // A null slot inside the count makes get throw rather than return null.
        assertThrows(NullPointerException::class.java) { SmallImmutableList(1, arrayOfNulls(1))[0] }
        val out = arrayOfNulls<Any>(2)
        assertEquals(2, list.copyInto(out))
        assertEquals(listOf("a", "b"), out.toList())
    }

    // The base ImmutableList: a read-only java.util.List.
    @Test fun readOnlyList() {
        assertEquals(listOf("a", "b") to listOf("a", "b").hashCode(), list to list.hashCode())
        assertEquals(listOf("a", "b", true, 1), list.iterator().asSequence().toList() + ("b" in list) + list.indexOf("b"))
        assertArrayEquals(arrayOf("a", "b"), list.toArray())
        for (op in listOf({ list.add("c") }, { list.removeAt(0) }, { list[0] = "z" }))
            assertThrows(UnsupportedOperationException::class.java) { op() }
        // subList returns the list itself for the full range, EMPTY for an empty range and a
        // SubImmutableList otherwise.
        assertSame(list, list.subList(0, 2))
        assertSame(SmallImmutableList.EMPTY, list.subList(1, 1))
        assertEquals(listOf("b"), list.subList(1, 2) as SubImmutableList)
    }
}
