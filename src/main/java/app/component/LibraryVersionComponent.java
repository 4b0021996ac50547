/*
 * Produces one version string from the LibraryVersion set that the container collects, plus the
 * registry's entries. createComponent asks for that set, and createInstance passes it to the
 * constructor, which formats it once. getVersion then appends the registry's versions on every
 * call.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/** Provides the versions of all libraries registered using {@link LibraryVersion} */
public class LibraryVersionComponent implements VersionProvider {
  /**
   * The set's entries already joined, so repeated getVersion calls do not reformat them.
   */
  private final String versions;
  private final LibraryRegistry libraries;

  LibraryVersionComponent(Set<LibraryVersion> versions, LibraryRegistry libraries) {
    this.versions = formatVersions(versions);
    this.libraries = libraries;
  }

  public static Component<VersionProvider> createComponent() {
    return Component.builder(VersionProvider.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(c -> createInstance(c))
        .build();
  }

  private static VersionProvider createInstance(ComponentContainer container) {
    return new LibraryVersionComponent(
        container.setOf(LibraryVersion.class), LibraryRegistry.getInstance());
  }

  /**
   * Joins entries as name/version, separated by single spaces, in the set's iteration order. For
   * example, {a 1.0, b 2.0} gives "a/1.0 b/2.0", and an empty set gives "".
   */
  private static String formatVersions(Set<LibraryVersion> versions) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<LibraryVersion> iter = versions.iterator(); iter.hasNext(); ) {
      LibraryVersion v = iter.next();
      sb.append(v.getLibraryName());
      sb.append('/');
      sb.append(v.getVersion());

      if (iter.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getVersion() {
    // The registry is read on each call, so libraries registered after construction still appear.
    if (libraries.getRegisteredVersions().isEmpty()) {
      return this.versions;
    }

    return this.versions + " " + formatVersions(libraries.getRegisteredVersions());
  }
}
