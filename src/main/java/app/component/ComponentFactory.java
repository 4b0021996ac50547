package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/** Creates components that publish library versions. */
public class ComponentFactory {

  /**
   * Publishes a fixed library name and version as a LibraryVersion component.
   */
  public static Component<?> libraryComponent(final String library, final String version) {
    return Component.intoSet(LibraryVersion.create(library, version), LibraryVersion.class);
  }

  public static Component<?> contextComponent(
      final String library, final ContextVersionProvider<Context> provider) {
    // The version is computed from the Context only when the container builds this component.
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(
            container ->
                LibraryVersion.create(library, provider.provideVersion(container.get(Context.class))))
        .build();
  }

  /** Interface that can be used to provide the version of a library given a Context. */
  public interface ContextVersionProvider<T> {

    /** Provide the version of a library given a Context */
    String provideVersion(T input);
  }
}
