package app.sequences;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceConvertersKt {

    /** Converts given sequence to an [Iterable] object, so it can be used in regular for statements or collection functions. */
    public static <T> Iterable<T> toIterable(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");

        final class SequenceIterable implements Iterable<T>, kotlin.jvm.internal.markers.KMappedMarker {
            @Override
            public Iterator<T> iterator() {
                // Every for loop asks the sequence for a new iterator, so a single-use sequence
                // can be looped only once.
                return (Iterator<T>) sequence.iterator();
            }
        }
        return new SequenceIterable();
    }

    /** Returns a [List] containing all elements of the original sequence. */
    public static <T> List<T> toList(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        final Iterator<? extends T> iterator = sequence.iterator();
        // Empty and single-element results come from CollectionsKt rather than a new ArrayList, so callers
        // must not rely on the list type.
        if (!iterator.hasNext()) {
            return CollectionsKt.emptyList();
        }
        // The first element is read before any allocation, so the one-element case never builds an
        // ArrayList.
        Object o = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf((T) o);
        }
        final ArrayList<T> list = new ArrayList<T>();
        list.add((T)o);

        // A do-while is correct here because hasNext was already true.
        do {
            o = iterator.next();
            list.add((T)o);
        } while (iterator.hasNext());
        return list;
    }
}
