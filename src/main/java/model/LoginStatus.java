package model;

/**
 * Login state of My Page, stored by its ordinal under the preference key "LoginStatus" and
 * passed in result intents ("RESULT_LOGIN_STATUS").
 */
public enum LoginStatus {
    NOT_LOGIN,
    LOGIN_COMPLETED;

    /** An unknown or missing value reads as NOT_LOGIN. */
    public static LoginStatus fromValue(int value) {
        return (value >= 0 && value < values().length) ? values()[value] : NOT_LOGIN;
    }
}
