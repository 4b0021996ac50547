package login;

/**
 * Result of a login (intent extra "RESULT_LOGIN_ERROR").
 */
public enum LoginError {
    NO_ERROR,
    OTHER_ERROR,
    TEMPORARY_ACCOUNT,
    PASSWORD_MISMATCH,
    PASSWORD_CHANGED,
    ACCOUNT_LOCK,
    SYSID_GET_FAIL,
    BACK,
    PASSCODE_MISMATCH,
    ACCOUNT_PERMANENT_LOCK
}
