/*
 * Raw-typed static entry points that forward to IteratorSequencesKt and SequenceConvertersKt; its
 * toIterable and toList hide the inherited methods of the same names.
 */
package app.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

public final class SequenceHelpers extends SequenceConvertersKt {
    public static Sequence asSequence(final Iterator iterator) {
        return IteratorSequencesKt.asSequence(iterator);
    }

    public static Iterable toIterable(final Sequence sequence) {
        return SequenceConvertersKt.toIterable(sequence);
    }

    public static List toList(final Sequence sequence) {
        return SequenceConvertersKt.toList(sequence);
    }
}
