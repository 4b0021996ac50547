/*
 * Holds the login ID and password of one login attempt as plain mutable fields. The two-argument
 * constructor fills both; the no-argument one leaves both null until the setters run.
 */
package app.account;

/**
 * A login ID (the mail address) and password for one login attempt.
 */
public class LoginCredentials {

    private String loginId;
    private String password;

    public LoginCredentials() {
    }

    public LoginCredentials(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
