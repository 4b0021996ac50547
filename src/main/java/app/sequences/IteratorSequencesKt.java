/*
 * Adapts an Iterator into a Sequence whose iterator() hands back that same iterator, then
 * constrainOnce wraps it in ConsumableSequence so a second iteration throws; an already consumable
 * sequence is returned as is, avoiding double wrapping.
 */
package app.sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class IteratorSequencesKt {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce((Sequence<? extends T>)new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return (sequence instanceof ConsumableSequence) ? ((Sequence<T>)sequence) : new ConsumableSequence<T>((Sequence<? extends T>)sequence);
    }
}
