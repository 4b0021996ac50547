/*
 * Holds one shared AddressInfo in a static field, null until setCurrent runs.
 */
package app.device;

public class AddressHolder {
    private static AddressInfo current;

    public static AddressInfo getCurrent() {
        return current;
    }

    public static void setCurrent(AddressInfo current) {
        AddressHolder.current = current;
    }
}
