package coroutines

/**
 * The key of a subtype of an element type, whose elements are stored under that type's [baseKey]
 * (an [Interceptor] subtype, say): such an element is found by this key when [safeCast] takes it.
 */
public abstract class AbstractKey<B : Context.Element, E : B>(
    private val baseKey: Context.Key<B>,
    private val safeCast: (element: Context.Element) -> E?
) : Context.Key<E> {
    internal fun isSubKey(key: Context.Key<*>): Boolean = key === this || key === baseKey

    internal fun tryCast(element: Context.Element): E? = safeCast(element)
}
