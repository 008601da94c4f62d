/*
 * Checks ImmutableListIterator over three elements: start 2 sits between "b" and "c", so next
 * gives "c" and then the end, previous walks back to "a" where previousIndex is -1, and every
 * mutator throws UnsupportedOperationException.
 */
package auth.internal

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImmutableListIteratorTest {
    private val list = SmallImmutableList(3, arrayOf("a", "b", "c"))

    @Test fun walksBothWays() {
        val it = ImmutableListIterator(list, 2)
        assertEquals(listOf(2, 1, "c", false), listOf(it.nextIndex(), it.previousIndex(), it.next(), it.hasNext()))
        assertThrows(NoSuchElementException::class.java) { it.next() }
        assertEquals(listOf("c", "b", "a", false, -1), listOf(it.previous(), it.previous(), it.previous(), it.hasPrevious(), it.previousIndex()))
        assertThrows(NoSuchElementException::class.java) { it.previous() }
        for (op in listOf({ it.add("x") }, { it.remove() }, { it.set("x") }))
            assertThrows(UnsupportedOperationException::class.java) { op() }
    }

    @Test fun startOutOfRange() {
        // A start equal to the size is allowed and begins at the end; only a larger one throws.
        assertFalse(ImmutableListIterator(list, 3).hasNext())
        val e = assertThrows(IndexOutOfBoundsException::class.java) { ImmutableListIterator(list, 4) }
        assertEquals("index (4) must not be greater than size (3)", e.message)
    }
}
