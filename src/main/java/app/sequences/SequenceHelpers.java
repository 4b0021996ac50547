package app.sequences;

import java.util.Iterator;
import java.util.List;

import app.sequences.b_2;

/**
 * Static entry points that forward to the package's sequence helpers, giving callers a single
 * public class to use.
 */
public final class SequenceHelpers extends SequenceConvertersKt {
    public static b_2 asSequence(final Iterator iterator) {
        return IteratorSequencesKt.asSequence(iterator);
    }

    public static Iterable toIterable(final b_2 sequence) {
        return SequenceConvertersKt.toIterable(sequence);
    }

    public static List toList(final b_2 sequence) {
        return SequenceConvertersKt.toList(sequence);
    }
}
