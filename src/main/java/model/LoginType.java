package model;

/**
 * How the user logs in to My Page. The value is stored as an int under the preference key
 * "LoginType".
 */
public enum LoginType {
    INIT(0),
    IDPW(1),
    AUTO(2),
    PASSCODE(3);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown or missing value reads as INIT. */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return INIT;
    }
}
