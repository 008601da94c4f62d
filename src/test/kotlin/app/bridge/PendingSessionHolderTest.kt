/*
 * Checks that the holder reads only the head of the component's queue, splitting "op!name" into an
 * operation without removing the entry.
 */
package app.bridge

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.ArrayDeque

@RunWith(RobolectricTestRunner::class)
class PendingSessionHolderTest {
    @Test fun peeksTheHeadEntry() {
        val state = ComponentState(null, null)
        @Suppress("UNCHECKED_CAST") val queue = state.queue as ArrayDeque<String>
        val holder = PendingSessionHolder().apply { client = state }
        // An empty queue gives null.
        assertNull(holder.parsePendingEntry())
        // Entries without exactly one '!' separator give null.
        for (bad in listOf("", "ab", "a!b!c")) {
            queue.clear()
            queue.add(bad)
            assertNull(holder.parsePendingEntry())
        }
        queue.clear()
        queue.addAll(listOf("S!news", "U!sport"))
        assertEquals(QueuedOperation("S", "news"), holder.parsePendingEntry())
        // Parsing only peeks, so both entries remain.
        assertEquals(2, queue.size)
    }
}
