package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * Sequence wrapper that allows iterating its underlying sequence only once.
 *
 * Subsequent attempts to get an iterator will cause an [IllegalStateException].
 */
public final class ConsumableSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> sequence;

    public ConsumableSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequence = new AtomicReference<Sequence<T>>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet clears the reference atomically, so even with concurrent callers exactly one
        // gets the wrapped iterator and every later call reaches the exception.
        Sequence<T> andSet = sequence.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
