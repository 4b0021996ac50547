package coroutines

import kotlin.coroutines.Continuation

/**
 * Context element that intercepts continuations.
 */
public interface Interceptor : Context.Element {
    /**
     * A [Context.Key] of [Interceptor] instances.
     */
    public companion object Key : Context.Key<Interceptor>

    /**
     * Releases a continuation that was previously returned by [interceptContinuation].
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    /**
     * Wraps the given [continuation] into an intercepted continuation.
     */
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * An AbstractKey matches only when it accepts this element's key and tryCast succeeds.
     * Otherwise only the exact Interceptor key returns this element.
     */
    public override operator fun <E : Context.Element> get(key: Context.Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            when {
                key is AbstractKey<*, *> ->
                    if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
                Interceptor.Key === key -> this as E
                else -> null
            }

    /**
     * Uses the same test as get, so only an element that get would return is removed.
     */
    public override fun minusKey(key: Context.Key<*>): Context =
            when {
                key is AbstractKey<*, *> ->
                        if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyContext else this
                Interceptor.Key === key -> EmptyContext
                else -> this
            }
}
