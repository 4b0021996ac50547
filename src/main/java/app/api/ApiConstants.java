package app.api;

/**
 * Keys shared by the server API and the services.
 */
public final class ApiConstants {

    /** The result code: the key in the server's JSON answer and in the services' result Bundle. */
    public static final String KEY_RESULT = "RESULT";

    private ApiConstants() {
    }
}
