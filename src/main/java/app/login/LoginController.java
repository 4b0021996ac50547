/*
 * Signs a user in through one of two server login requests and turns each reply into preference
 * updates, WebView cookie setup, an error dialog and a final LoginCallback call. startLogin and
 * loginWithStoredId go through loginWeb and MaloginRequest; loginDirect,
 * loginWithStoredCredentials and loginStoredCookieMode go through startMalogin2 and
 * Malogin2Request. Each request's RequestCallback field checks the HTTP status and result code,
 * then calls the listener held in webListener or malListener. Those listeners dismiss the progress
 * dialog and either save the session or show a dialog whose dismissal reaches notifyComplete. All
 * login state sits in instance fields, so starting a second login before the first replies
 * overwrites the credentials, callback, listeners and directLogin flag that the first reply will
 * read.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.dialog.ProgressDialogFragment;
import app.location.SettingsStore;
import app.mypage.request.Malogin2Request;
import app.mypage.request.MaloginRequest;
import app.session.SessionStore;
import app.util.DisasterLog;
import app.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.analytics.Analytics;
import app.account.LoginCredentials;
import login.LoginError;
import model.LoginType;
import app.preference.LoginPreferences;

import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.BaseActivity_new;

import api.ApiRequest;

/**
 * The Activity passed in must be a FragmentActivity, because it is cast for the progress dialog.
 * It must also be a BaseActivity_new for any result dialog to appear, and its Application must be
 * a SmcPushApplication for push registration after a successful login.
 */
public class LoginController {
    /**
     * Outcomes of the malogin2 request, one per branch of malLoginCallback. onTemporaryAccount is
     * decided by the status flag before the result code is looked at.
     */
    public interface Malogin2Listener {
        void onTemporaryAccount(String redirectUrl);
        void onPermanentLock();
        void onPasswordMismatch();
        void onAccountLock();
        void onPasswordChanged();
        void onNetworkError();
        void onRedirect(String redirectUrl);
        void onOtherError();
    }

    /**
     * Outcomes of the malogin request. onSuccess receives the result holder's url and its user id,
     * in that order.
     */
    public interface MaloginListener {
        void onPermanentLock();
        void onPasswordMismatch();
        void onAccountLock();
        void onPasswordChanged();
        void onNetworkError();
        void onOtherError();
        void onSuccess(String url, String sessionValue);
    }

    private static final String TAG = "a";

    /**
     * Host for dialogs, the progress fragment and the Application cast; context is the application
     * context used for requests and settings.
     */
    private Activity activity;
    private Context context;
    /**
     * Sent only with MaloginRequest. Only startLogin sets it, so the malogin2 path neither uses
     * nor changes it.
     */
    private String initScreen;

    private LoginCredentials credentials;
    /**
     * Read without a null check by onRedirect, onSuccess, the temporary-account dialog and
     * notifyComplete, so it must be non-null before any reply arrives.
     */
    private LoginCallback callback = null;
    /**
     * Replaced at the start of each login; the shared request callbacks read whichever listener is
     * current when the reply comes back.
     */
    private MaloginListener webListener = null;
    private Malogin2Listener malListener = null;
    private LoginPreferences loginPrefs;

    /**
     * True for the malogin2 path and false for malogin; notifyComplete uses it to pick which
     * onComplete overload receives an error.
     */
    private boolean directLogin = false;
    /**
     * No method here reassigns it, so the progress dialog is shown at every login start and
     * dismissed in every listener branch.
     */
    private boolean showProgress = true;
    private boolean loggedInFlag = true;
    private boolean forceLogin = false;
    /**
     * Chooses, on a malogin2 success, between wiping all cookies via resetSessionCookies and only
     * adding IWM_INFO. loginStoredCookieMode sets it and nothing resets it, so the choice carries
     * over to later logins on the same instance.
     */
    private boolean useSessionCookie = true;

    public LoginController(Activity act) {
        activity = act;
        context = activity.getApplicationContext();
        // Built once from the application context and shared by both request callbacks and both
        // listeners.
        loginPrefs = new LoginPreferences(this.activity.getApplicationContext());
    }

    //=================================================================================================================
    // Login WEB
    private ApiRequest.RequestCallback webLoginCallback = new ApiRequest.RequestCallback() {
        @Override
        public void networkError() {
            if (webListener != null) {
                webListener.onNetworkError();
            }
        }

        // Non-200 replies end in onOtherError. A "0" result counts as success only with both IWM
        // info and a user id. Codes "1" to "4" clear the login state and report a specific error.
        // Any other code, including an empty one, goes to onOtherError with preferences untouched.
        @Override
        public void success(ApiRequest request) {
            MaloginRequest maloginRequest = (MaloginRequest)request;
            // Returns before the result holder is read, so the parsed body is only used on
            // HTTP_OK.
            if (maloginRequest.getStatusCode() != HttpsURLConnection.HTTP_OK) {
                if (webListener != null) {
                    webListener.onOtherError();
                }
                return;
            }
            String resultCode = maloginRequest.getResultHolder().getResult();
            switch (resultCode) {
                case "0":

                    // A "0" result with no IWM info, or with IWM info but no user id, is reported
                    // as onOtherError without touching cookies or preferences.
                    if (TextUtil.isNotEmpty(maloginRequest.getResultHolder().getIwmInfo()) ) {
                        if (TextUtil.isNotEmpty(maloginRequest.getResultHolder().getUserId())) {
                            if (webListener != null) {
                                // Cookies are reset before onSuccess, but the IWM_INFO cookie and
                                // the SessionStore update happen later, inside the
                                // removeAllCookies callback. Cookies are only touched when a
                                // listener is present.
                                resetSessionCookies(maloginRequest.getResultHolder().getIwmInfo());
                                webListener.onSuccess(maloginRequest.getResultHolder().getUrl(),
                                        maloginRequest.getResultHolder().getUserId());
                            }
                        }
                        else {
                            if (webListener != null) {
                                webListener.onOtherError();
                            }
                        }
                    } else {
                        if (webListener != null) {
                            webListener.onOtherError();
                        }
                    }
                    break;
                // Codes "1" to "4" share one preference step: a stored login type is forced back
                // to IDPW and the logged-in flag is cleared before the listener fires, so the
                // dialog that follows already sees the logged-out state.
                case "1":
                    /* LoginID or Pass mismatch */
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (webListener != null) {
                        webListener.onPasswordMismatch();
                    }
                    break;
                case "2":
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (webListener != null) {
                        webListener.onPasswordChanged();
                    }
                    break;
                case "3":
                    /* Account lock for soft error */
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (webListener != null) {
                        webListener.onAccountLock();
                    }
                    break;
                case "4":
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    /* Account lock for severe error */
                    if (webListener != null) {
                        webListener.onPermanentLock();
                    }
                    break;
                // Unknown result codes change no preferences, unlike codes "1" to "4".
                default:
                    if (webListener != null) {
                        webListener.onOtherError();
                    }
                    break;
            }
        }
    };

    /**
     * Stores the listener before executing, because the reply is routed through the shared
     * webLoginCallback field. The password is masked in the log, and the try/catch keeps a logging
     * failure from stopping the request.
     */
    private void loginMalogin(LoginCredentials credentials, MaloginListener listener) {
        webListener = listener;

        String loginId = credentials.getLoginId();
        String password = credentials.getPassword();
        try {
            DisasterLog.logDebugWithTag(TAG, "---- API [malogin] Request Parameter ----");
            DisasterLog.logDebugWithTag(TAG, "    loginId   :[" + loginId + "]");
            DisasterLog.logDebugWithTag(TAG, "    password2 :[****]");
            DisasterLog.logDebugWithTag(TAG, "    initScreen:[" + initScreen + "]");
            DisasterLog.logDebugWithTag(TAG, " ");
        }catch (Exception ex){}

        // Sends whatever initScreen the last startLogin call stored on this instance.
        MaloginRequest request = new MaloginRequest(context, loginId, password, initScreen);
        request.execute(webLoginCallback);
    }

    //=================================================================================================================
    // Login malogin2
    private ApiRequest.RequestCallback malLoginCallback = new ApiRequest.RequestCallback() {
        @Override
        public void networkError() {
            if (malListener != null) {
                malListener.onNetworkError();
            }
        }

        // Same code mapping as the malogin callback, with one extra step: a status flag other than
        // "0" ends the flow as a temporary account before the result code is read.
        @Override
        public void success(ApiRequest response) {
            Malogin2Request malogin2 = (Malogin2Request)response;
            // Read before the HTTP check but only used once the status is 200.
            String statusFlag = malogin2.getResultHolder().getStatus();

            if (malogin2.getStatusCode() != HttpsURLConnection.HTTP_OK) {
                if (malListener != null) malListener.onOtherError();
                return;
            }

            /* 仮会員 */
            if (!"0".equals(statusFlag)) {
                // Any status other than "0", including null because "0".equals(null) is false,
                // calls onTemporaryAccount. The user id is passed in the redirectUrl argument.
                if (malListener != null) malListener.onTemporaryAccount(malogin2.getResultHolder().getUserId());
                return;
            }

            String resultCode = malogin2.getResultHolder().getResult();
            switch (resultCode) {
                case "0":
                    /* Success */
                    if (TextUtil.isNotEmpty(malogin2.getResultHolder().getIwmInfo()) ) {
                        if (TextUtil.isNotEmpty(malogin2.getResultHolder().getUserId())) {
                            if (malListener != null) {
                                // With useSessionCookie true, all cookies are wiped, the consent
                                // cookies are restored and IWM_INFO is set asynchronously. With
                                // false, existing cookies stay, IWM_INFO is set at once and saved
                                // to SessionStore without SessionStore.reset.
                                if(useSessionCookie) {
                                    resetSessionCookies(malogin2.getResultHolder().getIwmInfo());
                                }else{
                                    setIwmInfoCookie(malogin2.getResultHolder().getIwmInfo());
                                    SessionStore.saveIwmInfo(malogin2.getResultHolder().getIwmInfo());
                                }
                                // Called even before the asynchronous cookie reset has finished;
                                // the argument is the user id.
                                malListener.onRedirect(malogin2.getResultHolder().getUserId());
                            }
                        }
                        else {
                            if (malListener != null) {
                                malListener.onOtherError();
                            }
                        }
                    } else {
                        if (malListener != null) {
                            malListener.onOtherError();
                        }
                    }
                    break;
                // Same preference handling per code as the malogin callback: a stored type becomes
                // IDPW and the logged-in flag is cleared.
                case "1":
                    /* LoginID or Pass mismatch */
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (malListener != null) malListener.onPasswordMismatch();
                    break;
                case "2":
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (malListener != null) malListener.onPasswordChanged();
                    break;
                case "3":
                    /* Account lock for soft error */
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    if (malListener != null) malListener.onAccountLock();
                    break;
                case "4":
                    if (loginPrefs.hasLoginType() ) {
                        loginPrefs.setLoginType(LoginType.IDPW);
                    }
                    loginPrefs.setLoggedIn(false);

                    /* Account lock for severe error */
                    if (malListener != null) malListener.onPermanentLock();
                    break;
                // An unknown code changes no preferences.
                default:
                    /* Unspecified error */
                    if (malListener != null) malListener.onOtherError();
                    break;
            }
        }
    };

    /**
     * Unlike loginMalogin, no initScreen is sent; only the id and password go to Malogin2Request.
     */
    private void loginMalogin2(LoginCredentials credentials, Malogin2Listener listener) {
        malListener = listener;

        String loginId = credentials.getLoginId();
        String password = credentials.getPassword();
        try {
            DisasterLog.logDebugWithTag(TAG, "---- API [malogin2] Request Parameter ----");
            DisasterLog.logDebugWithTag(TAG, "    loginId   :[" + loginId + "]");
            DisasterLog.logDebugWithTag(TAG, "    password2 :[****]");
            DisasterLog.logDebugWithTag(TAG, " ");
        }catch (Exception ex){}

        Malogin2Request request = new Malogin2Request(context, loginId, password);
        request.execute(malLoginCallback);
    }

    //=================================================================================================================
    // Login Management
    public static class LoginCallback {
        /**
         * Both overloads do nothing by default, so a caller overrides the one its path uses. The
         * malogin2 path reports success, errors and TEMPORARY_ACCOUNT through the one-argument
         * form. The malogin path reports success with a url and errors with "" through the
         * two-argument form.
         */
        public void onComplete(LoginError loginError) { }
        public void onComplete(LoginError loginError, String url) {}
    }

    /**
     * Sets directLogin to false so errors reach the two-argument onComplete. It stores the request
     * state, shows progress (which needs a FragmentActivity), then starts the malogin request.
     * forceLogin is stored on the instance only.
     */
    public void startLogin(String loginId, String password, String initScreen, boolean forceLogin, LoginCallback callback) {
        directLogin = false;
        this.initScreen = initScreen;
        this.forceLogin = forceLogin;
        this.credentials = new LoginCredentials(loginId, password);
        this.callback = callback;

        if (showProgress) ProgressDialogFragment.showProgress((FragmentActivity)activity);

        loginWeb();
    }

    /**
     * Login id and password come from SettingsStore, then the flow continues exactly as
     * startLogin.
     */
    public void loginWithStoredId(String initScreen, boolean forceLogin, LoginCallback callback) {
        SettingsStore settings = new SettingsStore(context);
        String loginId = settings.getB001Value();
        String password = settings.getPassword();
        startLogin(loginId, password, initScreen, forceLogin, callback);
    }

    /**
     * Sets directLogin to true and leaves initScreen as it was. The ID-save check is cleared
     * through a new LoginPreferences built on the activity rather than the shared loginPrefs
     * instance, before the malogin2 request starts.
     */
    public void loginDirect(String loginId, String password, LoginCallback callback) {

        directLogin = true;
        credentials = new LoginCredentials(loginId, password);

        this.callback = callback;

        if (showProgress) ProgressDialogFragment.showProgress((FragmentActivity)activity);

        new LoginPreferences(activity).setIdSaveCheck(false);

        startMalogin2();
    }

    /**
     * Same as loginDirect but with the id and password from SettingsStore; useSessionCookie keeps
     * its current value.
     */
    public void loginWithStoredCredentials(LoginCallback callback) {
        SettingsStore settings = new SettingsStore(context);
        String loginId = settings.getB001Value();
        String password = settings.getPassword();
        loginDirect(loginId, password, callback);
    }

    /**
     * 保存済みの ID PW で Malogin2 ログインする。
     * useSession が false の場合は Cookie を消去せず、IWM_INFO の Cookie のみ設定する。
     * @param useSession
     */
    public void loginStoredCookieMode(boolean useSession, LoginCallback callback) {
        // Must be set before the request starts, because malLoginCallback reads it only when a "0"
        // result arrives.
        useSessionCookie = useSession;
        loginWithStoredCredentials(callback);
    }

    /**
     * login, password を利用して Malogin2 を開始する
     */
    private void startMalogin2() {
        // Every branch dismisses progress first. Errors then show a dialog whose dismissal reaches
        // notifyComplete, a temporary account completes with TEMPORARY_ACCOUNT after its dialog,
        // and a redirect stores the session and completes with NO_ERROR.
        loginMalogin2(this.credentials, new Malogin2Listener() {
            @Override
            public void onPermanentLock() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPermanentLockDialog();
            }

            @Override
            public void onPasswordMismatch() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPasswordMismatchDialog();
            }

            @Override
            public void onAccountLock() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showAccountLockDialog();
            }

            @Override
            public void onPasswordChanged() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPasswordChangedDialog();
            }

            @Override
            public void onNetworkError() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showNetworkErrorDialog();
            }

            @Override
            public void onRedirect(String redirectUrl) {
                if (showProgress) ProgressDialogFragment.dismissProgress();

                // redirectUrl holds the user id from the reply, and it is stored as the session
                // value. The entered credentials are saved before push registration reads the user
                // id.
                loginPrefs.setSessionValue(redirectUrl);
                loginPrefs.saveCredentials(credentials.getLoginId(), credentials.getPassword());
                registerPushSysId();

                // The previously stored id must be read before setStoredLoginId replaces it. For
                // example, old "A" and new "B" resets the type to IDPW, while an empty old id
                // (first login) keeps the type. newLoginId must be non-null whenever an old id
                // exists, since equals is called on it.
                String oldLoginId = loginPrefs.getStoredLoginId();
                String newLoginId = loginPrefs.getUserId();
                if (TextUtil.isNotEmpty(oldLoginId) && !newLoginId.equals(oldLoginId)) {
                    loginPrefs.setLoginType(LoginType.IDPW);
                }
                loginPrefs.setStoredLoginId(newLoginId);

                // Completes through the one-argument overload, so no url reaches the caller on
                // this path.
                callback.onComplete(LoginError.NO_ERROR);
            }

            @Override
            public void onOtherError() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showMalogin2ErrorDialog();
            }

            @Override
            public void onTemporaryAccount(String redirectUrl) {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                // The caller hears about a temporary account only after this dialog is dismissed;
                // if the activity is not a BaseActivity_new, no dialog appears and the callback is
                // not called.
                showStatusCheckDialog(new AlertDialogFragment.Callback() {
                    @Override
                    public void onDismiss() {
                        callback.onComplete(LoginError.TEMPORARY_ACCOUNT);
                    }
                });
            }
        });
    }

    /**
     * Mirrors startMalogin2 for the malogin request. Success additionally marks the user logged in
     * and returns a url, and errors reach the caller with an empty url through notifyComplete.
     */
    private void loginWeb() {
        loginMalogin(credentials, new MaloginListener() {
            @Override
            public void onPermanentLock() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPermanentLockDialog();
            }

            @Override
            public void onPasswordMismatch() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPasswordMismatchDialog();
            }

            @Override
            public void onAccountLock() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showAccountLockDialog();
            }

            @Override
            public void onPasswordChanged() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showPasswordChangedDialog();
            }

            @Override
            public void onNetworkError() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showNetworkErrorDialog();
            }

            @Override
            public void onOtherError() {
                if (showProgress) ProgressDialogFragment.dismissProgress();
                showMaloginErrorDialog();
            }

            @Override
            public void onSuccess(String url, String sessionToken) {
                if (showProgress) ProgressDialogFragment.dismissProgress();

                // sessionToken is the user id from the reply, stored as the session value just as
                // on the malogin2 path.
                loginPrefs.setSessionValue(sessionToken);
                loginPrefs.saveCredentials(credentials.getLoginId(), credentials.getPassword());
                registerPushSysId();

                String oldLoginId = loginPrefs.getStoredLoginId();
                String newLoginId = loginPrefs.getUserId();
                if (TextUtil.isNotEmpty(oldLoginId) && !newLoginId.equals(oldLoginId) ) {
                    loginPrefs.setLoginType(LoginType.IDPW);
                }
                loginPrefs.setStoredLoginId(newLoginId);
                // Set only after the stored login id has been updated.
                loginPrefs.setLoggedIn(true);

                // An empty or null url from the server falls back to a fixed my-page login
                // address, so this path always passes a non-empty url.
                if (TextUtil.isNotEmpty(url) ) {
                    callback.onComplete(LoginError.NO_ERROR, url);
                } else {
                    callback.onComplete(LoginError.NO_ERROR, "https://portal.insurer.example/mypage/dfw/customer_rp/MY/LOGIN");
                }
            }
        });
    }

    /**
     * Re-sets one name=value pair exactly as it was read from the old cookie header, expiring one
     * year from now. It returns the exception instead of throwing, so resetSessionCookies can log
     * it and stop restoring.
     */
    private Throwable setOptanonConsentCookie(String cookieValue) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, 1);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The value already includes its name, and an English locale keeps the weekday and
            // month names in the format cookie expiry strings expect.
            cookieManager.setCookie("insurer.example", String.format("%1$s; path=/; samesite=Lax; domain=insurer.example;expires=%2$s", cookieValue,
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).format(cal.getTime())));
            // Writes the cookie store to persistent storage right away rather than waiting for the
            // next automatic save.
            cookieManager.flush();
        } catch (Exception ex) {
            return ex;
        }
        return null;
    }

    /**
     * Takes only the value and parses it as an ISO-8601 timestamp with milliseconds. The new
     * expiry is one year after that timestamp, not one year from now.
     */
    private Throwable setOptanonAlertCookie(String cookieValue) {
        try {
            Date date = TextUtil.parseDate(cookieValue, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH));
            // An unparseable value returns an Exception named after the cookie, which makes
            // resetSessionCookies log it and clear all cookies again.
            if (date == null) {
                /* Invalid cookie value */
                return new Exception("OptanonAlertBoxClosed");
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.YEAR, 1);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie("insurer.example", String.format("%1$s=%2$s; path=/; samesite=Lax; domain=insurer.example;expires=%3$s", "OptanonAlertBoxClosed", cookieValue,
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).format(cal.getTime())));
            cookieManager.flush();

        } catch (Exception ex) {
            return ex;
        }
        return null;
    }

    /**
     * Cookie を全て消去し、Optanon の Cookie を期限付きで設定し直してから IWM_INFO を設定する
     */
    private void resetSessionCookies(String iwmInfo)  {
        // Reads the portal cookies before the wipe, because they are gone once removeAllCookies
        // runs; only the consent entries in this captured header survive.
        CookieManager cookieManager = CookieManager.getInstance();
        final String cookie = cookieManager.getCookie("portal.insurer.example");
        cookieManager.setAcceptCookie(true);
        // Removal finishes asynchronously; the restore step, the IWM_INFO cookie and the
        // SessionStore update all run in this callback, after the method has returned.
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
                if (cookie != null) {
                    String tag;
                    Throwable error = null;

                    // Entries after the first keep the leading space left by splitting on ";", so
                    // names are matched with contains rather than equals. For example, "
                    // OptanonConsent=a=b" gives c[0] " OptanonConsent", and the whole entry is
                    // passed on, so a value containing "=" survives. The alert cookie gets only
                    // c[1].
                    String [] cookies = cookie.split(";");
                    for (String ii : cookies) {
                        String[] c = ii.split("=");

                        if (c.length > 1 && c[0].contains("OptanonConsent")) {
                            error = setOptanonConsentCookie(ii);
                            tag = "OptanonConsent";
                        }
                        else if (c.length > 1 && c[0].contains("OptanonAlertBoxClosed")) {
                            error = setOptanonAlertCookie(c[1]);
                            tag = "OptanonAlertBoxClosed";
                        }
                        else {
                            continue;
                        }

                        // On the first restore failure, the event and error are logged and all
                        // cookies are wiped again, including any consent cookie already restored,
                        // and the loop stops. IWM_INFO is still set below.
                        if (error != null) {
                            Analytics.logEvent(context, tag);
                            Analytics.recordError(error);
                            cookieManager.removeAllCookies(null);
                            cookieManager.flush();
                            break;
                        }
                    }
                }
                // Runs whether the header was null, every entry was restored or a restore failed.
                // SessionStore is reset before the new IWM info is saved.
                setIwmInfoCookie(iwmInfo);
                SessionStore.reset();
                SessionStore.saveIwmInfo(iwmInfo);
            }
        });
        // Runs right after the removal is scheduled; the cookies set later in the callback are
        // flushed by their own setters.
        cookieManager.flush();
    }

    /**
     * Null or empty values are skipped. The cookie has no expires attribute, so under standard
     * cookie rules it lasts only for the browser session.
     */
    private void setIwmInfoCookie(String cookieValue) {
        if (cookieValue != null && cookieValue.isEmpty() == false) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie("portal.insurer.example", String.format("%1$s=%2$s; path=/", "IWM_INFO", cookieValue));
            cookieManager.flush();
        }
    }

    /**
     * Every show...Dialog method returns without a dialog or callback unless the activity is a
     * BaseActivity_new. The dialog is queued through showDialogInResumedStatus, and its dismissal
     * reports the matching LoginError through notifyComplete.
     */
    private void showPermanentLockDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_ACCOUNT_PERMANENT_LOCK_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.ACCOUNT_PERMANENT_LOCK);
            }
        }));
    }

    private void showPasswordMismatchDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_LOGINID_PASSWORD_MISMATCH_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.PASSWORD_MISMATCH);
            }
        }));
    }

    private void showAccountLockDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_ACCOUNT_LOCK_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.ACCOUNT_LOCK);
            }
        }));
    }

    private void showPasswordChangedDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_PASSWORD_CHANGED_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.PASSWORD_CHANGED);
            }
        }));
    }

    /**
     * Network failures reach the caller as OTHER_ERROR; only the dialog type tells them apart from
     * server errors.
     */
    private void showNetworkErrorDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.OTHER_ERROR);
            }
        }));
    }

    private void showMaloginErrorDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_MALOGIN_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.OTHER_ERROR);
            }
        }));
    }

    private void showMalogin2ErrorDialog() {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_MALOGIN2_ERROR, true, new AlertDialogFragment.Callback() {
            @Override
            public void onDismiss() {
                notifyComplete(LoginError.OTHER_ERROR);
            }
        }));
    }

    /**
     * Unlike the other dialogs, the caller's dismissal callback is used here, so completion skips
     * notifyComplete and always uses the one-argument overload.
     */
    private void showStatusCheckDialog(AlertDialogFragment.Callback callback) {
        if (activity == null || !(activity instanceof BaseActivity_new)) return;

        ((BaseActivity_new)activity).showDialogInResumedStatus(AlertDialogFragment.newInstanceWithConfig(DialogType.MYPAGE_LOGIN_STATUS_CHECK_ERROR, true, callback));
    }

    /**
     * For example, a password mismatch after loginDirect calls onComplete(PASSWORD_MISMATCH),
     * while after startLogin it calls onComplete(PASSWORD_MISMATCH, "").
     */
    private void notifyComplete(LoginError loginError) {
        if (directLogin) {
            callback.onComplete(loginError);
        }
        else {
            callback.onComplete(loginError, "");
        }
    }

    /**
     * Casts the Application to SmcPushApplication, which throws ClassCastException for any other
     * Application type, and registers the user id currently held in loginPrefs.
     */
    private void registerPushSysId(){
        String loginId = loginPrefs.getUserId();
        SmcPushApplication smcPushApplication = (SmcPushApplication )activity.getApplication();
        smcPushApplication.registerSysId(loginId);
    }
}
