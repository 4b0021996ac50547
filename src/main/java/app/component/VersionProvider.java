package app.component;

/** Gives the versions of the libraries in the app, as one string. */
public interface VersionProvider {
  String getVersion();
}
