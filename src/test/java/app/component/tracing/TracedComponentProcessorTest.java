/*
 * Checks how the component processor treats a registrar's list. A component with a name comes back
 * as a new object whose factory still yields the same value. A component without a name comes back
 * as the very same object. Both keep the order they were given in.
 */
package app.component.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracedComponentProcessorTest {

  @Test
  public void onlyNamedComponentsAreWrappedAndTheOrderStays() {
    Component<String> named = Component.builder(String.class).name("named").factory(c -> "made").build();
    Component<Integer> unnamed = Component.builder(Integer.class).factory(c -> 7).build();

    // The registrar is a lambda that returns a fixed two-item list, with the named component
    // first.
    List<Component<?>> out =
        new TracedComponentProcessor().processRegistrar(() -> Arrays.asList(named, unnamed));

    assertEquals(2, out.size());
    assertNotSame(named, out.get(0));
    // The factory lambda ignores its container argument, so passing null is enough to show the
    // wrapped factory still produces "made".
    assertEquals("made", out.get(0).getFactory().create(null));
    assertSame(unnamed, out.get(1));
  }
}
