package app.sequences;

import java.util.Iterator;

import n5.i_2;
import app.sequences.b_2;
import app.sequences.e_2;

class IteratorSequencesKt extends e_2 {
    public static <T> b_2<T> asSequence(final Iterator<? extends T> iterator) {
        i_2.e(iterator, "<this>");
        // Each call to iterator() returns the same iterator object, so the wrapper is made
        // single-use and a second pass throws instead of silently seeing nothing.
        return constrainOnce((b_2<? extends T>)new b_2<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> b_2<T> constrainOnce(final b_2<? extends T> sequence) {
        i_2.e(sequence, "<this>");
        // A sequence that is already single-use is returned as it is rather than wrapped twice.
        return (sequence instanceof ConsumableSequence) ? ((b_2<T>)sequence) : new ConsumableSequence<T>((b_2<? extends T>)sequence);
    }
}
