package app.context

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CombinedContextTest {
    class K : Key<El>
    class El(val n: String, override val key: Key<*>) : Element {
        override fun toString() = n
    }

    private val kA = K()
    private val kB = K()
    private val a = El("a", kA)
    private val b = El("b", kB)
    private val c = El("c", K())
    private val ab = a + b

    @Test fun foldAndToStringGoOldestFirst() {
        assertEquals(listOf(a, b), ab.fold(listOf<Element>()) { l, e -> l + e })
        assertEquals("[a, b]", ab.toString())
    }

    @Test fun getGivesNewestMatch() {
        assertSame(a, ab[kA])
        assertEquals("a2", CombinedContext(El("a2", kA), ab)[kA]!!.n)
        assertNull(ab[K()])
    }

    @Test fun minusKeyDropsCollapsesOrKeepsThis() {
        val abc = ab + c
        assertEquals(a + c, abc.minusKey(kB))
        assertSame(b, ab.minusKey(kA))
        assertSame(abc, abc.minusKey(K()))
    }

    @Test fun plusReplacesSameKeyAsNewest() {
        val ctx = ab + El("a2", kA)
        assertEquals("[b, a2]", ctx.toString())
        assertEquals("a2", ctx[kA]!!.n)
        assertSame(ab, ab + EmptyContext)
    }

    @Test fun equalityIgnoresOrder() {
        assertEquals(ab, b + a)
        assertEquals(ab.hashCode(), (b + a).hashCode())
        assertNotEquals(ab, a + c)
    }
}
