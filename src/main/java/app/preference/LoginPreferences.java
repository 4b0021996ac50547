package app.preference;

import android.content.Context;

import app.location.SettingsStore;
import app.prefs.AppPrefs;
import app.session.SessionStore;
import app.util.TextUtil;
import model.LoginStatus;
import model.LoginType;

/**
 * Login state of the My Page account: a facade over the kept preference keys (LoginType,
 * LoginStatus, SysID, LastSysID, IdSaveCheck, InsuranceDetailAuthstatus) and the
 * T_APPLEY_INFO rows held by SettingsStore (B001 login ID, B002 password, LOCAL_AUTHENTICATION).
 */
public class LoginPreferences {

    private static final String KEY_LOGIN_TYPE = "LoginType";
    private static final String KEY_LOGIN_STATUS = "LoginStatus";
    private static final String KEY_SYS_ID = "SysID";
    private static final String KEY_LAST_SYS_ID = "LastSysID";
    private static final String KEY_ID_SAVE_CHECK = "IdSaveCheck";
    private static final String KEY_AUTH_STATUS = "InsuranceDetailAuthstatus";
    private static final String KEY_LOGIN_FAILED = "LoginFailed";

    private final Context context;
    private static boolean loggedIn;

    public LoginPreferences(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public LoginType getLoginType() {
        return LoginType.fromValue(AppPrefs.getInt(context, KEY_LOGIN_TYPE));
    }

    public void setLoginType(LoginType loginType) {
        AppPrefs.putInt(context, KEY_LOGIN_TYPE, loginType.getValue());
    }

    public boolean hasLoginType() {
        return AppPrefs.getInt(context, KEY_LOGIN_TYPE) != -1;
    }

    public LoginStatus getLoginStatus() {
        return LoginStatus.fromValue(AppPrefs.getInt(context, KEY_LOGIN_STATUS));
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        AppPrefs.putInt(context, KEY_LOGIN_STATUS, loginStatus.ordinal());
    }

    /** Logged in during this run of the app; kept in memory, so every start begins logged out. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        LoginPreferences.loggedIn = loggedIn;
    }

    /** A login ID and a password are stored. */
    public boolean hasSavedLogin() {
        SettingsStore settingsStore = new SettingsStore(context);
        return TextUtil.isNotEmpty(settingsStore.getB001Value()) && settingsStore.hasPassword();
    }

    public void saveCredentials(String loginId, String password) {
        SettingsStore settingsStore = new SettingsStore(context);
        settingsStore.setB001Value(loginId, true);
        settingsStore.setPassword(password);
    }

    /** True when no login ID is stored yet, or the stored one equals loginId. */
    public boolean matchesLastLoginId(String loginId) {
        String savedId = new SettingsStore(context).getB001Value();
        return !TextUtil.isNotEmpty(savedId) || savedId.equals(loginId);
    }

    /** Forgets the stored login: ID, password, login state and system ID (the last one stays). */
    public void clear() {
        SettingsStore settingsStore = new SettingsStore(context);
        settingsStore.setB001Value("", false);
        settingsStore.setPassword("");
        AppPrefs.remove(context, KEY_LOGIN_STATUS);
        AppPrefs.remove(context, KEY_SYS_ID);
        AppPrefs.remove(context, KEY_AUTH_STATUS);
        AppPrefs.remove(context, KEY_LOGIN_FAILED);
        loggedIn = false;
        SessionStore.reset();
    }

    /** Drops the web session of this run; the stored login stays. */
    public void clearSession() {
        SessionStore.reset();
    }

    public String getUserId() {
        return AppPrefs.getString(context, KEY_SYS_ID);
    }

    public void setSessionValue(String value) {
        AppPrefs.putString(context, KEY_SYS_ID, value);
    }

    public boolean hasSysId() {
        return TextUtil.isNotEmpty(getUserId());
    }

    public String getStoredLoginId() {
        return AppPrefs.getString(context, KEY_LAST_SYS_ID);
    }

    public void setStoredLoginId(String loginId) {
        AppPrefs.putString(context, KEY_LAST_SYS_ID, loginId);
    }

    public boolean getIdSaveCheck() {
        return AppPrefs.getBoolean(context, KEY_ID_SAVE_CHECK);
    }

    public void setIdSaveCheck(boolean idSaveCheck) {
        AppPrefs.putBoolean(context, KEY_ID_SAVE_CHECK, idSaveCheck);
    }

    public Boolean getBiometricSetting() {
        return new SettingsStore(context).getLocalAuthentication();
    }

    public void setBiometricSetting(Boolean enabled) {
        new SettingsStore(context).setLocalAuthentication(enabled);
    }

    public boolean hasAuthInfo() {
        return AppPrefs.getBoolean(context, KEY_AUTH_STATUS);
    }

    public void setAuthInfoAcquired(boolean acquired) {
        AppPrefs.putBoolean(context, KEY_AUTH_STATUS, acquired);
    }

    /** The last login could not be completed, so a login is needed again. */
    public boolean isLoginRequired() {
        return AppPrefs.getBoolean(context, KEY_LOGIN_FAILED);
    }

    public void setLoginFailed(boolean failed) {
        AppPrefs.putBoolean(context, KEY_LOGIN_FAILED, failed);
    }
}
