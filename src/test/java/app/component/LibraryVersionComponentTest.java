/*
 * Checks that getVersion joins the handed-in versions first and the shared registry's after them,
 * as name/version pairs split by spaces, and that it reads the registry on each call.
 */
package app.component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** The version string: the versions the container hands in, then those registered, each name/version. */
public class LibraryVersionComponentTest {

    @Test
    public void joinsTheHandedInVersionsThenTheRegisteredOnes() {
        // The LinkedHashSet keeps insertion order, so "a" comes before "b".
        Set<LibraryVersion> handedIn = new LinkedHashSet<>(Arrays.asList(
                LibraryVersion.create("a", "1.0"), LibraryVersion.create("b", "2.1")));
        LibraryRegistry registry = LibraryRegistry.getInstance();
        VersionProvider versions = new LibraryVersionComponent(handedIn, registry);
        assertEquals("a/1.0 b/2.1", versions.getVersion());

        registry.getRegisteredVersions().add(LibraryVersion.create("kotlin", "1.9"));
        try {
            assertEquals("a/1.0 b/2.1 kotlin/1.9", versions.getVersion());
        } finally {
            // The registry is a shared singleton, so the added version is removed even when the
            // assertion fails.
            registry.getRegisteredVersions().clear();
        }
    }
}
