/*
 * Checks the sequence helpers. A sequence made from an iterator allows one pass and throws
 * IllegalStateException on the next. constrainOnce returns a ConsumableSequence unchanged. toList
 * keeps order for three, one and zero elements.
 */
package app.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequenceHelpersTest {

  @Test
  public void aSequenceOverAnIteratorCanBeReadOnlyOnce() {
    Sequence<?> sequence = SequenceHelpers.asSequence(Arrays.asList("a", "b").iterator());
    assertEquals(Arrays.asList("a", "b"), SequenceHelpers.toList(sequence));
    try {
      // Asking for a second iterator is enough to throw; nothing has to be read from it.
      sequence.iterator();
      fail("a second pass must throw");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void aSingleUseSequenceIsNotWrappedAgain() {
    ConsumableSequence<String> once = new ConsumableSequence<>(() -> Collections.<String>emptyIterator());
    assertSame(once, IteratorSequencesKt.constrainOnce(once));
  }

  @Test
  public void toListKeepsEveryElementInOrder() {
    List<String> three = Arrays.asList("x", "y", "z");
    // The casts let method references and lambdas stand as Sequence, whose single abstract method
    // is iterator().
    assertEquals(three, SequenceConvertersKt.toList((Sequence<String>) three::iterator));
    assertEquals(Collections.singletonList("x"), SequenceConvertersKt.toList((Sequence<String>) () -> three.subList(0, 1).iterator()));
    assertEquals(Collections.emptyList(), SequenceConvertersKt.toList((Sequence<String>) Collections::<String>emptyIterator));
  }
}
