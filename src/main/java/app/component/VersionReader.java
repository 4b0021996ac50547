package app.component;

/**
 * Reads the version of an optional library, returning null when that library is missing at runtime.
 */
public final class VersionReader {
    public static String readVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
