package app.context

import java.io.Serializable

/** An immutable chain of elements, each found by its key. */
interface CoroutineContext {
    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: Key<*>): CoroutineContext

    operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this else context.fold(this, FoldStep(1)) as CoroutineContext
}

/** Identifies an element; compared with ==. */
interface Key<E : Element>

/** A context holding one element. */
interface Element : CoroutineContext {
    val key: Key<*>

    @Suppress("UNCHECKED_CAST")
    override fun <E : Element> get(key: Key<E>): E? = if (this.key == key) this as E else null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

    override fun minusKey(key: Key<*>): CoroutineContext = if (this.key == key) EmptyContext else this
}

/** The empty chain. */
object EmptyContext : CoroutineContext, Serializable {
    private fun readResolve(): Any = EmptyContext

    override fun <E : Element> get(key: Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: Key<*>): CoroutineContext = this

    override fun hashCode() = 0

    override fun toString() = "EmptyContext"
}

/** Fold step: kind 0 joins elements for toString, kind 1 adds an element as the newest (plus). */
class FoldStep(val kind: Int) : (Any?, Element) -> Any? {
    override fun invoke(acc: Any?, element: Element): Any? {
        if (kind == 0) {
            val s = acc as String
            return if (s.isEmpty()) element.toString() else "$s, $element"
        }
        val rest = (acc as CoroutineContext).minusKey(element.key)
        return if (rest === EmptyContext) element else CombinedContext(element, rest)
    }
}
