package app.component;

import android.content.Context;

import k3.q_2;

/** Creates components that publish library versions. */
public class ComponentFactory {

  /**
   * Publishes a fixed library name and version as a LibraryVersion component.
   */
  public static k3.c_2<?> libraryComponent(final String library, final String version) {
    return k3.c_2.l(LibraryVersion.create(library, version), LibraryVersion.class);
  }

  public static k3.c_2<?> contextComponent(
      final String library, final ContextVersionProvider<Context> provider) {
    // The version is computed from the Context only when the container builds this component.
    return k3.c_2.m(LibraryVersion.class)
        .b(q_2.i(Context.class))
        .f(
            container ->
                LibraryVersion.create(library, provider.provideVersion(container.a(Context.class))))
        .d();
  }

  /** Interface that can be used to provide the version of a library given a Context. */
  public interface ContextVersionProvider<T> {

    /** Provide the version of a library given a Context */
    String provideVersion(T input);
  }
}
