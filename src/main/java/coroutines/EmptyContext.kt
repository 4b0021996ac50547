package coroutines

/**
 * The context with no elements: what [Context.minusKey] leaves when the last element goes.
 */
public object EmptyContext : Context {
    override fun <E : Context.Element> get(key: Context.Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, Context.Element) -> R): R = initial
    override fun minusKey(key: Context.Key<*>): Context = this
    override fun toString(): String = "EmptyContext"
}
