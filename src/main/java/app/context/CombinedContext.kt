/*
 * Stores a context as a chain of nodes, where each node holds its newest element and a left part
 * with everything before it. Lookup, removal and equality walk the chain from the newest element
 * toward the last left, which is not a combined node. Removal returns the same instance when
 * nothing changed, and it unwraps to a bare element when only one element is left.
 */
package app.context

import java.io.Serializable

class CombinedContext(val element: Element, val left: CoroutineContext) : CoroutineContext, Serializable {
    /**
     * The left side is folded first, so operation receives this node's element last. Elements
     * therefore arrive oldest first.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }

    /**
     * Checks the newest element first and moves left one node at a time. For CombinedContext(C,
     * CombinedContext(B, A)) with B's key, C yields null, and then B is returned. Only the final
     * non-combined left is asked through its own get.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var companion: CombinedContext = this
        while (true) {
            val e1 = companion.element.get(key)
            if (e1 != null) {
                return e1
            }
            val next = companion.left
            if (next !is CombinedContext) {
                return next.get(key)
            }
            companion = next
        }
    }

    /**
     * Only the first match, counting from the newest element, is removed. If the key is not in the
     * chain, the result is this same instance, compared by identity.
     */
    override fun minusKey(key: Key<*>): CoroutineContext {
        val found = element.get(key)
        val rest = left
        if (found != null) {
            return rest
        } else {
            val minusKey = rest.minusKey(key)
            return if (minusKey === rest)
                this
            else
                if (minusKey === EmptyContext)
                    element
                else
                    CombinedContext(element, minusKey)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyContext) {
            this
        } else {
            // Each element of context is folded in with FoldStep(1), starting from this chain.
            context.fold(
                this,
                FoldStep(1),
            ) as CoroutineContext
        }
    }

    override fun toString(): String {
        // FoldStep(0) builds the inner text starting from an empty string, and the result is
        // wrapped in brackets.
        return "[" + fold(
            "",
            FoldStep(0),
        ) as String + "]"
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is CombinedContext) {
                // Both counts start at 2 because a node holds its element plus a non-combined
                // left, and each further combined left adds one. For (C,(B,A)) the count is 3.
                // Equal counts are then followed by a per-key check of every element of this in
                // other.
                var size2 = 2
                var companion: CombinedContext? = other
                var size1 = 2
                while (true) {
                    val left2 = companion!!.left
                    companion = left2 as? CombinedContext
                    if (companion == null) {
                        break
                    }
                    size1++
                }
                companion = this
                while (true) {
                    val left = companion!!.left
                    companion = left as? CombinedContext
                    if (companion == null) {
                        break
                    }
                    size2++
                }
                if (size1 == size2) {
                    companion = this

                    while (true) {
                        val current = companion!!
                        if (other.get(current.element.key) != current.element) {
                            return false
                        }
                        if (current.left !is CombinedContext) {
                            // The final left is cast to Element, so the chain must end in an
                            // element.
                            val last = current.left as Element
                            return other.get(last.key) == last
                        }
                        companion = current.left as CombinedContext
                    }
                }
            }
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        // Sums the hashes down the chain, so the result does not depend on the order of the
        // elements.
        return left.hashCode() + element.hashCode()
    }
}
