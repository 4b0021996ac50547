package coroutines

/**
 * An indexed set of [Element] instances which can be accessed by [Key].
 *
 * Contexts can be combined using the [plus] operator.
 * Every context is a set of elements, and every element is a singleton context by itself.
 */
interface Context {
    /**
     * An element of the [Context].
     * An element of the context is a context itself.
     */
    public interface Element: Context {
        /**
         * A key of this element.
         */
        public val key: Key<*>

        /**
         * Returns this element if the [key] matches this element's key.
         * Returns `null` otherwise.
         */
        public override operator fun <E: Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        /**
         * Applies [operation] to [initial] and this element.
         */
        public override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        /**
         * Returns `EmptyContext` if the [key] matches this element's key
         * or this element otherwise.
         */
        public override fun minusKey(key: Key<*>): Context =
            if (this.key == key) EmptyContext else this
    }

    /**
     * Keys are compared with == in get and minusKey, so one key instance per element type is
     * expected; E ties the key to the type that get returns.
     */
    public interface Key<E: Element>

    /**
     * Returns a context containing elements from this context and elements from other [context].
     * Elements from this context with the same key as in the other one are dropped.
     */
    public operator fun plus(context: Context): Context =
        if (context === EmptyContext) this else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            /**
             * Nothing else is left after dropping the old entry for this key, so the new element
             * alone is the whole context.
             */
            if(removed === EmptyContext) element else {
                // make sure interceptor is always last in the context (and thus is fast to get when present)
                val interceptor = removed[Interceptor]
                // With no interceptor present, the new element simply goes to the outermost
                // position, where get checks first.
                if(interceptor == null) CombinedContext(removed, element) else {
                    // The interceptor is pulled out and wrapped around everything else, e.g. [A,
                    // I] + B gives [[A, B], I], so get finds it on the first step.
                    val left = removed.minusKey(Interceptor.Key)
                    if (left === EmptyContext) CombinedContext(element, interceptor) else
                        CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    public fun minusKey(key: Key<*>): Context

    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    public operator fun <E: Element> get(key: Key<E>): E?

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * from left to right to current accumulator value and each element of this context.
     */
    public fun <R> fold(initial: R, operation: (R, Element) -> R): R
}
