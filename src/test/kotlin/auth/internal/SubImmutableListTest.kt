/*
 * Checks SubImmutableList, a window of a given offset and length onto another immutable list.
 */
package auth.internal

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubImmutableListTest {
    private val base = SmallImmutableList(6, arrayOf("a", "b", "c", "d", "e", "f"))
    private val sub = base.subList(1, 5) as SubImmutableList

    @Test fun getIsShiftedAndBoundedByLength() {
        assertEquals(listOf("b", "c", "d", "e"), sub)
        assertThrows(IndexOutOfBoundsException::class.java) { sub[4] }
        // Offsets add up: inner 2 plus outer 3 gives start 5, and the end is start plus length 4,
        // so 9.
        val s = SubImmutableList(SubImmutableList(base, 2, 4), 3, 4)
        assertEquals(listOf(5, 9, true), listOf(s.startIndex(), s.endIndex(), s.isPartial))
    }

    @Test fun subListNeverNests() {
        // A sublist of a sublist points at the base list with the offsets added (1 + 1 = 2)
        // instead of wrapping the sublist.
        val s = sub.subList(1, 3) as SubImmutableList
        assertEquals(listOf(base, 2, listOf("c", "d")), listOf(s.delegate, s.offset, s))
        assertThrows(IndexOutOfBoundsException::class.java) { sub.subList(2, 5) }
    }
}
