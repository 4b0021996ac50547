package app.component;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The library versions registered while the app runs, beside those the component container hands
 * in. A library registers by adding its version to the set; they keep the order they came in.
 */
public final class LibraryRegistry {
  private static final LibraryRegistry INSTANCE = new LibraryRegistry();

  private final Set<LibraryVersion> registeredVersions = new CopyOnWriteArraySet<>();

  private LibraryRegistry() {}

  public static LibraryRegistry getInstance() {
    return INSTANCE;
  }

  public Set<LibraryVersion> getRegisteredVersions() {
    return registeredVersions;
  }
}
