/*
 * Checks Context with two plain elements, each keyed by its companion object, and two interceptors
 * that share the Interceptor key. toString lists the stored order, which shows where elements and
 * the interceptor end up. MainDispatcher's AbstractKey finds or removes an element only when that
 * element is a MainDispatcher.
 */
package coroutines

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation

/** The context rules: plus keeps the interceptor last, minusKey drops one element, a sub-key finds its subtype. */
class ContextTest {
    private data class Name(val name: String) : Context.Element {
        companion object Key : Context.Key<Name>
        /**
         * Each element returns its companion as key, so a second Name replaces the first instead
         * of joining it.
         */
        override val key: Context.Key<*> get() = Key
    }

    private data class Id(val id: Int) : Context.Element {
        companion object Key : Context.Key<Id>
        override val key: Context.Key<*> get() = Key
    }

    private open class Dispatcher : Interceptor {
        /**
         * Every Dispatcher reports Interceptor as its key, so a context holds at most one
         * dispatcher.
         */
        override val key: Context.Key<*> get() = Interceptor
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = continuation
        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
        override fun toString() = "Dispatcher"
    }

    private class MainDispatcher : Dispatcher() {
        /**
         * The lambda casts a found interceptor to MainDispatcher and gives null for any other, so
         * looking up this key misses a plain Dispatcher.
         */
        companion object Key : AbstractKey<Interceptor, MainDispatcher>(Interceptor, { it as? MainDispatcher })
        override fun toString() = "Main"
    }

    @Test
    fun plusKeepsTheInterceptorLastAndReplacesByKey() {
        val context = Name("a") + Dispatcher() + Id(1)
        assertEquals("[Name(name=a), Id(id=1), Dispatcher]", context.toString())
        // Name b replaces Name a and is added behind Id, still ahead of the interceptor.
        assertEquals("[Id(id=1), Name(name=b), Dispatcher]", (context + Name("b")).toString())
        assertEquals("[Name(name=a), Id(id=1), Main]", (context + MainDispatcher()).toString())
    }

    @Test
    fun minusKeyDropsOneElementOfACombinedContext() {
        val context = Name("a") + Id(1) + Dispatcher()
        assertEquals("[Name(name=a), Dispatcher]", context.minusKey(Id).toString())
        // The sub-key does not match a plain Dispatcher, so nothing is removed and the same
        // instance comes back.
        assertSame(context, context.minusKey(MainDispatcher))
        assertSame(EmptyContext, context.minusKey(Id).minusKey(Interceptor).minusKey(Name))
    }

    @Test
    fun anAbstractKeyFindsOnlyItsSubtype() {
        val main = MainDispatcher()
        val context = Name("a") + main
        assertSame(main, context[MainDispatcher])
        assertSame(main, context[Interceptor])
        assertNull((Name("a") + Dispatcher())[MainDispatcher])
        // Removing by the sub-key drops the MainDispatcher and leaves the bare Name element
        // itself.
        assertEquals(Name("a"), context.minusKey(MainDispatcher))
    }
}
