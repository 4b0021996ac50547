/*
 * Routes deep-link URIs whose host is "tran" to an action chosen by the "type" query value:
 * opening a browser, loading or posting into a WebView, starting an in-app screen, starting login,
 * storing a password, or starting SumatetsuzukiActivity. handleUri first runs isValidTransition,
 * so each type's required parameters are checked before anything is launched. It then builds
 * target URLs with buildTargetUrl and appendPassthroughParams, which copy the p1 to p4 values
 * across. Login and in-app screens are started for a result, and onLoginResult and
 * onExternalResult handle those results by opening a URL, starting a next screen or restarting
 * login. The router has no fields, so the one shared instance can serve any fragment.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.fragment.BaseWebFragment;
import app.location.SettingsStore;

import login.LoginError;

import app.preference.LoginPreferences;

import kotlin.text.Charsets;

import java.util.Objects;

import elveto.activity.ui.activity.ExternalStartActivity;
import elveto.activity.ui.activity.LoginActivity;
import elveto.activity.ui.activity.MypageRegistConfirmActivity;
import elveto.activity.ui.activity.SumatetsuzukiActivity;
import elveto.activity.ui.activity.TwoFactorAuthActivity;

/**
 * DeepLinkRouter
 * スキーム毎の外部からの文字列解析と文字列生成を担うタイプ
 */
public final class DeepLinkRouter {

    /**
     * Shared instance; the private constructor below keeps it the only one.
     */
    public static final DeepLinkRouter instance = new DeepLinkRouter();

    private DeepLinkRouter() {
    }

    /**
     * HTTPメソッドタイプ
     */
    public enum HttpMethod {
        /**
         * These are the codes expected in the "method" query parameter: "1" selects GET and "2"
         * selects POST.
         */
        GET("1"),
        POST("2"),
        /**
         * NONE and UNKNOWN report an absent or unmatched value, but their own strings are matched
         * literally too, so a query value of "NONE" parses to NONE.
         */
        NONE("NONE"),
        UNKNOWN("UNKNOWN");

        private final String value;

        HttpMethod(String value) {
            this.value = value;

        }

        public String getValue() {
            return value;
        }

        /**
         * HTTPメソッドのパーサー
         */
        public static final class HttpMethodParser {
            private HttpMethodParser() {
            }

            /**
             * Compares the raw text exactly against each constant's code in declaration order.
             * Example: null or "" gives NONE, "2" gives POST, and "3", " 1" or "01" give UNKNOWN.
             */
            public HttpMethod parse(String value) {
                if (TextUtils.isEmpty(value)) {
                    return NONE;
                }
                for (HttpMethod method : HttpMethod.values()) {
                    if (Objects.equals(method.getValue(), value)) {
                        return method;
                    }
                }
                return UNKNOWN;
            }
        }

        /**
         * Stateless parser, called as HttpMethod.Companion.parse(...).
         */
        public static final HttpMethodParser Companion = new HttpMethodParser();
    }

    /**
     * トランジションタイプ
     */
    public enum TransitionType {
        /**
         * Codes carried in the "type" query parameter; each has a case in isValidTransition and
         * another in handleUri, so adding a type means changing both switches.
         */
        EXTERNAL_BROWSER_TRANSITION("1"),
        WEB_VIEW_TRANSITION("2"),
        IN_APP_SPECIFIC_SCREEN_START("3"),
        MALOGIN("4"),
        ACCOUNT_PASSWORD("5"),
        SUMATETSUZUKI("6"),
        /**
         * As with HttpMethod, these report an empty or unmatched type, and isValidTransition's
         * default branch rejects both.
         */
        NONE("NONE"),
        UNKNOWN("UNKNOWN");

        private final String value;

        TransitionType(String value) {
            this.value = value;
        }

        public static String getValue(TransitionType transitionType) {
            return transitionType.value;
        }

        public static final class TransitionTypeParser {

            private TransitionTypeParser() {
            }

            /**
             * Example: "6" gives SUMATETSUZUKI, "9" gives UNKNOWN and null gives NONE.
             */
            public TransitionType parse(String value) {
                if (TextUtils.isEmpty(value)) {
                    return NONE;
                }
                for (TransitionType type : TransitionType.values()) {
                    if (Objects.equals(getValue(type), value)) {
                        return type;
                    }
                }
                return UNKNOWN;
            }
        }

        public static final TransitionTypeParser Companion = new TransitionTypeParser();
    }


    /**
     * Uriから取得できたクエリパラメータを見てWebViewに読み込ませる出来るかチェックする
     *
     * @param uri スキーム
     * @return スキーム解析の結果
     */
    private boolean isValidTransition(final Uri uri) {
        // Only the host and query are read; the scheme is not checked, so any scheme with host
        // "tran" reaches the type switch.
        final String host = uri.getHost();
        final String typeValue = uri.getQueryParameter("type");
        final String urlValue = uri.getQueryParameter("url");
        if (TextUtils.equals("tran", host)) {
            TransitionType transitionType = TransitionType.Companion.parse(typeValue);
            // Each case returns false as soon as a required parameter is missing; otherwise it
            // breaks out and falls through to the final true.
            switch (transitionType) {
                case EXTERNAL_BROWSER_TRANSITION:
                case WEB_VIEW_TRANSITION:
                case SUMATETSUZUKI:
                    // Types 1, 2 and 6 need url to pass ValidationUtils.isValidUrl, and
                    // WEB_VIEW_TRANSITION also needs method to parse as GET or POST. Example: type
                    // 2 with a valid url and method 1 passes, but the same link without method
                    // fails.
                    if (ValidationUtils.isValidUrl(urlValue)) {
                        if (transitionType == TransitionType.WEB_VIEW_TRANSITION) {
                            String methodValue = uri.getQueryParameter("method");
                            HttpMethod httpMethod = HttpMethod.Companion.parse(methodValue);
                            if (httpMethod == HttpMethod.NONE || httpMethod == HttpMethod.UNKNOWN) {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                    break;
                // For this type url holds a screen ID rather than a web address, so only emptiness
                // is checked.
                case IN_APP_SPECIFIC_SCREEN_START:
                    if (TextUtils.isEmpty(urlValue)) {
                        return false;
                    }
                    break;
                // Login needs no parameters; a missing url is accepted.
                case MALOGIN:
                    break;
                case ACCOUNT_PASSWORD:
                    // The password is only checked for presence; handleUri stores it as given.
                    String password = uri.getQueryParameter("pass");
                    if (TextUtils.isEmpty(password)) {
                        return false;
                    }
                    break;
                // Catches NONE and UNKNOWN, so an absent or unrecognised type is rejected.
                default:
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * パラメータを付加して任意のURLで表現
     *
     * @param uri    スキーム
     * @param builder パラメータ付加先
     * @return パラメータが付加されたBuilder
     */
    private Uri.Builder appendPassthroughParams(final Uri uri, final Uri.Builder builder) {
        // Copies p1 to p4 in that fixed order, skips any that are absent or empty, and changes and
        // returns the same builder. Example: p1=a, empty p2 and p4=d append only p1=a and p4=d.
        String p1Value = uri.getQueryParameter("p1");
        String p2Value = uri.getQueryParameter("p2");
        String p3Value = uri.getQueryParameter("p3");
        String p4Value = uri.getQueryParameter("p4");

        if (!TextUtils.isEmpty(p1Value)) {
            builder.appendQueryParameter("p1", p1Value);
        }
        if (!TextUtils.isEmpty(p2Value)) {
            builder.appendQueryParameter("p2", p2Value);
        }
        if (!TextUtils.isEmpty(p3Value)) {
            builder.appendQueryParameter("p3", p3Value);
        }
        if (!TextUtils.isEmpty(p4Value)) {
            builder.appendQueryParameter("p4", p4Value);
        }
        return builder;
    }

    /**
     * スキームのクエリURLを取得し、スキームのパラメータを付加して返す
     *
     * @param uri 分解するスキーム
     * @return パラメータが付加されたURL
     */
    private String buildTargetUrl(Uri uri) {
        // Keeps the target URL's own scheme, path and query and appends the passthrough values
        // after its existing parameters. Example: a target with query x=1 and a link with p2=b
        // ends in x=1&p2=b. Callers reach this only after isValidTransition accepted url.
        String urlValue = uri.getQueryParameter("url");
        Uri.Builder builder = Uri.parse(urlValue).buildUpon();
        builder = appendPassthroughParams(uri, builder);
        return builder.toString();
    }

    /**
     * 外部アプリからの起動を想定したスキーム解析
     *
     * @param fragment 遷移元フラグメント
     * @param webView  webView
     * @param uri      解析するスキーム
     * @return trueの場合は読み込み可能
     */
    public boolean handleUri(BaseWebFragment fragment, WebView webView, Uri uri) {
        // urlValue means different things by type: a web address, a screen ID or a login
        // destination.
        final String urlValue = uri.getQueryParameter("url");
        final String typeValue = uri.getQueryParameter("type");
        String targetUrl;

        // Nothing runs unless validation passes, so each case below can rely on the parameters its
        // type was required to carry.
        boolean isValidTransition = isValidTransition(uri);
        if (isValidTransition) {
            TransitionType transitionType = TransitionType.Companion.parse(typeValue);
            switch (transitionType) {
                case EXTERNAL_BROWSER_TRANSITION:
                    String encodedUrl = buildTargetUrl(uri);
                    fragment.openInBrowser(encodedUrl);
                    break;
                case WEB_VIEW_TRANSITION:
                    // Without a connection the WebView is left untouched, a network error dialog
                    // is handed to showWhenResumed, and the method returns false.
                    if (ValidationUtils.isNetworkConnected(fragment.requireContext())) {
                        String methodValue = uri.getQueryParameter("method");
                        HttpMethod httpMethod = HttpMethod.Companion.parse(methodValue);
                        if (httpMethod == HttpMethod.GET) {
                            targetUrl = buildTargetUrl(uri);
                            if (targetUrl != null) {
                                webView.loadUrl(targetUrl);
                            }
                        } else if (httpMethod == HttpMethod.POST) {
                            // For POST, only the passthrough values are sent, form-encoded as the
                            // body (for example p1=a&p3=c), to the bare url. Unlike GET, they are
                            // not added to the URL itself.
                            byte[] postData = String.valueOf(appendPassthroughParams(uri, new Uri.Builder()).build().getEncodedQuery()).getBytes(Charsets.UTF_8);
                            webView.postUrl(Objects.requireNonNull(urlValue), postData);
                        }
                    } else {
                        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(DialogType.NETWORK_CONNECT_ERROR,
                                                                                               false,
                                                                                               null);
                        fragment.showWhenResumed(dialog);
                        return false;
                    }
                    break;
                case IN_APP_SPECIFIC_SCREEN_START:
                    // Wraps the screen ID in an internal URI with scheme mbagapp, host screen and
                    // query id, and passes it to ExternalStartActivity's intent factory.
                    final Uri.Builder launchUriBuilder = new Uri.Builder()
                            .scheme("mbagapp")
                            .authority("screen")
                            .appendQueryParameter("id", urlValue);
                    final Intent intent = ExternalStartActivity.createIntentRequestLaunchDestination(fragment.requireContext(),
                                                                                                    launchUriBuilder.toString());
                    if (Objects.equals(urlValue, "40")) {
                        // 画面ID 40 の場合は代理店情報のパラメータをセット
                        String agent = uri.getQueryParameter("agent");
                        String boshunin = uri.getQueryParameter("boshunin");
                        String tel1 = uri.getQueryParameter("tel1");
                        String tel2 = uri.getQueryParameter("tel2");
                        String officeStartHour = uri.getQueryParameter("officeStartHour");
                        String officeStartMin = uri.getQueryParameter("officeStartMin");
                        String officeEndHour = uri.getQueryParameter("officeEndHour");
                        String officeEndMin = uri.getQueryParameter("officeEndMin");
                        String holidayDay = uri.getQueryParameter("holidayDay");
                        // Screen 40 needs agent or boshunin and also tel1 or tel2; if either pair
                        // is missing entirely, the method returns before any activity starts.
                        if (((TextUtils.isEmpty(agent)) && (TextUtils.isEmpty(boshunin)))
                                || ((TextUtils.isEmpty(tel1)) && (TextUtils.isEmpty(tel2)))) {
                            // value 不正
                            return false;
                        }
                        // The office-hour and holiday values are optional, so absent ones are put
                        // as null extras.
                        intent.putExtra("KEY_AGENCY_NAME", agent);
                        intent.putExtra("KEY_AGENCY_BOSHUNIN", boshunin);
                        intent.putExtra("KEY_AGENCY_TEL_NUMBER1", tel1);
                        intent.putExtra("KEY_AGENCY_TEL_NUMBER2", tel2);
                        intent.putExtra("KEY_OFFICE_START_HOUR", officeStartHour);
                        intent.putExtra("KEY_OFFICE_START_MIN", officeStartMin);
                        intent.putExtra("KEY_OFFICE_END_HOUR", officeEndHour);
                        intent.putExtra("KEY_OFFICE_END_MIN", officeEndMin);
                        intent.putExtra("KEY_HOLIDAY_DAY", holidayDay);
                    }
                    if (TextUtils.equals(urlValue, "38")) {
                        // フラグメントに渡された引数も引き継ぐ
                        intent.putExtras(fragment.requireArguments());
                    }
                    // Request code 12 tells this launch apart from the login launches, which use
                    // 11.
                    fragment.startActivityForResult(intent, 12);
                    break;
                // Here url is the destination to go to after login; String.valueOf turns an absent
                // url into the text "null".
                case MALOGIN:
                    // ログイン遷移
                    startLoginForResult(fragment, String.valueOf(urlValue));
                    break;
                case ACCOUNT_PASSWORD:
                    // pass is non-empty because validation required it, and it is written to
                    // SettingsStore without further checks.
                    String password = uri.getQueryParameter("pass");
                    new SettingsStore(fragment.requireContext()).setPassword(password);
                    break;
                case SUMATETSUZUKI:
                    Intent sumatetsuzukiIntent = new Intent(fragment.requireContext(), SumatetsuzukiActivity.class);
                    // uid and mpflg come from the query of the target url itself, not from the
                    // deep link. The full url is forwarded as well, and the SFLG extra is always
                    // "1".
                    String uid = Uri.parse(urlValue).getQueryParameter("uid");
                    String mpflg = Uri.parse(urlValue).getQueryParameter("mpflg");
                    sumatetsuzukiIntent.putExtra("KEY_SUMAKIDOU_SID", uid);
                    sumatetsuzukiIntent.putExtra("KEY_SUMAKIDOU_SFLG", "1");
                    sumatetsuzukiIntent.putExtra("KEY_SUMAKIDOU_MPFLG", mpflg);
                    sumatetsuzukiIntent.putExtra("KEY_WEB_VIEW_SCHEME_URL", urlValue);
                    fragment.startActivity(sumatetsuzukiIntent);
                    break;
                default:
                    break;
            }
        }
        // Every branch ends here or in an earlier false, so the caller gets false whether or not
        // anything was launched or loaded.
        return false;
    }

    /**
     * ログイン結果をハンドリングする
     * 結果がOKの場合のみ処理を続行する
     *
     * @param fragment    遷移元フラグメント
     * @param requestCode リクエストコード
     * @param data        ログイン時に取得されたデータ
     */
    public void onLoginResult(BaseWebFragment fragment, final int resultCode, final Intent data) {

        // Only an OK result that has data is handled. A cancelled result, null data or a missing
        // RESULT_LOGIN_ERROR extra does nothing.
        if ((Activity.RESULT_OK == resultCode) && (null != data)) {
            final LoginError loginError = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
            if (null == loginError) {
                return;
            }

            switch (loginError) {

                // On success the URL returned by login is opened in the browser.
                case NO_ERROR: {
                    fragment.openInBrowser(data.getStringExtra("RESULT_LOGIN_URL"));
                    break;
                }

                // These four errors restart LoginActivity with request code 11, the same code
                // startLoginForResult uses. The destination URL and initial screen are carried
                // over only when the result had them, and LoginError values not listed here are
                // ignored.
                case PASSWORD_MISMATCH:
                case PASSWORD_CHANGED:
                case ACCOUNT_LOCK:
                case ACCOUNT_PERMANENT_LOCK: {
                    final Activity activity = fragment.requireActivity();
                    final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    intent.putExtra("KEY_EXIST_LOGIN", true);
                    if (data.hasExtra("RESULT_LOGIN_URL")) {
                        intent.putExtra("RESULT_LOGIN_URL", data.getStringExtra("RESULT_LOGIN_URL"));
                    }
                    if (data.hasExtra("KEY_INITSCREEN")) {
                        intent.putExtra("KEY_INITSCREEN", data.getStringExtra("KEY_INITSCREEN"));
                    }
                    fragment.startActivityForResult(intent, 11);
                    break;
                }
            }
        }
    }

    /**
     * ログインを起動する
     *
     * @param fragment         遷移元のフラグメント
     * @param initialDestinate ログインに続けて遷移するURL
     */
    private void startLoginForResult(BaseWebFragment fragment, final String initialDestinate) {
        final Context context = fragment.requireContext();

        final Intent intent;
        final LoginPreferences pref = new LoginPreferences(context.getApplicationContext());
        // A saved login leads to LoginActivity and no saved login leads to TwoFactorAuthActivity.
        // Both receive the destination under KEY_INITSCREEN and use request code 11.
        if (pref.hasSavedLogin()) {
            intent = new Intent(context.getApplicationContext(), LoginActivity.class);
        } else {
            intent = new Intent(context.getApplicationContext(), TwoFactorAuthActivity.class);
        }
        intent.putExtra("KEY_EXIST_LOGIN", true);
        intent.putExtra("KEY_INITSCREEN", initialDestinate);
        fragment.startActivityForResult(intent, 11);
    }

    /**
     * ログアウトを行う
     *
     * @param activity 対象のアクティビティ
     */
    public void logoutToRegistConfirm(final Activity activity) {
        // Clears the saved login preferences and sets the last login date to an empty string. It
        // then starts MypageRegistConfirmActivity with CLEAR_TOP and NEW_TASK and finishes the
        // calling activity so it leaves the back stack.
        final LoginPreferences pref = new LoginPreferences(activity);
        pref.clear();
        final SettingsStore store = SettingsStore.getInstance(activity.getApplicationContext());
        store.setLastLoginDate("");
        final Intent intent = new Intent(activity.getApplicationContext(), MypageRegistConfirmActivity.class);
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 外部アプリへの遷移から復帰して遷移先のデータに対する処理
     *
     * @param fragment 遷移元フラグメント
     * @param data    外部アプリとのデータのインテント
     */
    public void onExternalResult(BaseWebFragment fragment, final Intent data) {
        // Unlike onLoginResult, the result code is not checked here; only a null data intent is
        // ignored.
        if (null == data) {
            return;
        }

        // A ready-made next intent takes priority over any login outcome. setFlags replaces its
        // existing flags with SINGLE_TOP and CLEAR_TOP, so if the target is already in the task,
        // the activities above it are closed and that instance receives the intent.
        final Intent nextIntent = data.getParcelableExtra(ExternalStartActivity.EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_INTENT);
        if (nextIntent != null) {
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(nextIntent);
        } else {
            final LoginError loginError = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
            if (null == loginError) {
                return;
            }

            switch (loginError) {

                case NO_ERROR: {
                    // The next URL can be absent even on success, and then nothing opens.
                    final String url = data.getStringExtra(ExternalStartActivity.EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_URL);
                    if (null != url) {
                        fragment.openInBrowser(url);
                    }
                    break;
                }

                case PASSWORD_MISMATCH:
                case PASSWORD_CHANGED:
                case ACCOUNT_LOCK:
                case ACCOUNT_PERMANENT_LOCK: {
                    // Restarts login with request code 11; KEY_INITSCREEN is copied even when
                    // absent, which gives a null extra.
                    final Intent intent = new Intent(fragment.requireContext(), LoginActivity.class);
                    intent.putExtra("KEY_EXIST_LOGIN", true);
                    intent.putExtra("KEY_INITSCREEN", data.getStringExtra("KEY_INITSCREEN"));
                    fragment.startActivityForResult(intent, 11);
                    break;
                }
            }
        }
    }
}
