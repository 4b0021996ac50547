package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import n5.i_2;
import app.sequences.b_2;

/**
 * Sequence wrapper that allows iterating its underlying sequence only once.
 *
 * Subsequent attempts to get an iterator will cause an [IllegalStateException].
 */
public final class ConsumableSequence<T> implements b_2<T> {
    private final AtomicReference<b_2<T>> sequence;

    public ConsumableSequence(b_2<? extends T> sequence) {
        i_2.e(sequence, "sequence");
        this.sequence = new AtomicReference<b_2<T>>((b_2<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet clears the reference atomically, so even with concurrent callers exactly one
        // gets the wrapped iterator and every later call reaches the exception.
        b_2<T> andSet = sequence.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
