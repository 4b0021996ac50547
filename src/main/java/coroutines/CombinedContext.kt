/*
 * Context that chains a nested left context with one element, so a context of n elements is a
 * left-leaning chain of n-1 nodes. Lookups and removals walk that chain from the newest element
 * toward the innermost left value. fold visits elements oldest first, which gives toString its
 * order. Equality treats contexts as sets: same size and every element present, in any order.
 */
package coroutines

import java.io.Serializable

/**
 * Context made of a [left] context and one [element].
 */
internal class CombinedContext (
    private val left: Context,
    private val element: Context.Element
): Context, Serializable {
    private fun containsElement(element: Context.Element): Boolean =
            this[element.key] == element

    /**
     * Walks the other chain, checking each of its elements against this context, and treats the
     * innermost non-combined left as a single element.
     */
    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!containsElement(cur.element)) return false
            val next = cur.left
            if (next !is CombinedContext) return containsElement(next as Context.Element)
            cur = next
        }
    }

    /**
     * Starts at 2 because a node holds its element plus at least one in left, so
     * CombinedContext(CombinedContext(a, b), c) yields 3.
     */
    private fun size(): Int {
        var size = 2
        var cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun <R> fold(initial: R, operation: (R, Context.Element) -> R): R =
            operation(left.fold(initial, operation), element)

    /**
     * A match in this node drops it and returns left. Otherwise an unchanged left returns this
     * same instance, and an emptied left leaves just the element.
     */
    override fun minusKey(key: Context.Key<*>): Context {
        val newElement = element[key]
        return when {
            newElement != null -> left
            else -> {
                val newLeft = left.minusKey(key)
                when {
                    newLeft === left -> this
                    newLeft === EmptyContext -> element
                    else -> CombinedContext(newLeft, element)
                }
            }
        }
    }

    override fun <E : Context.Element> get(key: Context.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) cur = next else return next[key]
        }
    }

    override fun equals(other: Any?): Boolean =
            this === other || other is CombinedContext &&
                    other.size() == size() && other.containsAll(this)

    /**
     * Summing is order independent, so contexts equal as sets, such as [a, b] and [b, a], get the
     * same hash.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
            "[" + fold("") { acc, element ->
                if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"
}
