/*
 * Static checks shared across the app: string tests, version comparison, URL and domain filters
 * for deciding where a web page may open, device state queries, and a one-second click throttle.
 * The click throttle keeps one static timestamp. isClickAllowed reads and updates it, and
 * resetClickTime rewinds it so the next click passes. The web-view filters first require an https
 * URL with a host. They then accept the host if it is within a given domain, or if it fully
 * matches one of the regular expressions in a string-array resource. resolveScreenId and the two
 * screen-set tests work on the same numeric screen IDs that the navigation Intents use.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.biometric.BiometricManager;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.location.SettingsStore;
import elveto.activity.R;

public class ValidationUtils {
    /**
     * Time in epoch milliseconds of the last click isClickAllowed let through. It starts at 0, so
     * the first click always passes.
     */
    private static long lastClickTime;

    /**
     * 生体認証(指紋, 顔等の認証)が可能かどうかを取得
     *
     * @param context コンテキスト
     * @return true:可能 false:不可(設定アプリで指紋, 顔登録が必要)
     */
    public static boolean isBiometricAvailable(Context context) {
        BiometricManager manager = BiometricManager.from(context);
        // Only strong biometrics count, and only success. Any other status, including nothing
        // enrolled, gives false.
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * 空文字かどうかのチェック
     *
     * @param value チェック対象の文字列
     * @return true (空ではない) / false (空)
     */
    public static boolean isNonEmpty(String value) {
        return (value != null && !value.equals(""));
    }

    /**
     * 数字かどうかのチェック
     *
     * @param value チェック対象の文字列
     * @return true (ASCIIコードの数字(0-9)のみで構成) / false (上記以外の文字列)
     */
    public static boolean isDigitsOnly(String value) {
        // Checks one character at a time against an ASCII digit pattern, so full-width or other
        // Unicode digits fail. An empty string skips the loop and returns true, and a null value
        // throws.
        for (int index = 0; index < value.length(); index++) {
            if (!value.substring(index, index + 1).
                    matches("^[0123456789]+$")) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns a launch-case code, not a screen ID: 4 or 2 when no init parameter or screen ID is
     * set, 3 or 1 for the login and top-screen cases below, and -1 otherwise. Example: animation
     * null, init param null, screen ID 28 reaches the final else, 28 is a top-level screen, so the
     * result is 1.
     */
    public static int resolveScreenId(String animation, String initScreenParam, Integer nextScreenId) {

        boolean isSetAnimation = isNonEmpty(animation);
        boolean isSetInitScreenParam = isNonEmpty(initScreenParam);
        boolean isSetScreenId = nextScreenId != null && nextScreenId > 0;

        // A screen ID of 0 or below counts as not set. With neither that nor an init parameter,
        // only the animation decides: empty gives 4, present gives 2.
        if (!isSetInitScreenParam && !isSetScreenId) {
            if ((!isSetAnimation)) {
                return 4;
            } else {
                return 2;
            }
        }

        // ログインなし ログイン画面のみ
        if (isSetInitScreenParam && initScreenParam.equals("1") && isSetScreenId && nextScreenId == 33) {
            return 3;
        }

        // ログイン済み 各トップ画面 or ログイン画面を挟んで各トップ画面
        if (isSetScreenId && !isSetAnimation) {

            if (isSetInitScreenParam) {

                // ログインなし ログイン画面を挟んで各トップ画面
                if (initScreenParam.equals("1")
                        && (nextScreenId == 11 || nextScreenId == 6)
                ) {
                    return 3;
                }

            } else {

                // ログイン済み 各トップ画面
                if (isTopLevelScreen(nextScreenId)
                        && nextScreenId != 11 && nextScreenId != 6){
                return 1;
                }

            }
        }

        // パラメーターに問題あり
        return (-1);
    }

    /**
     * IDs 22, 24, 25, 26 and 27 appear in both this set and isTopLevelScreen, so an ID can satisfy
     * both tests.
     */
    public static boolean isSpecialScreen(int nextScreen) {

        switch (nextScreen) {
            case 42:
            case 41:
            case 40:
            case 38:
            case 39:
            case 43:

            case 22:

            case 25:
            case 24:
            case 26:
            case 27:
                return true;
            default:
                return false;
        }
    }

    /**
     * resolveScreenId uses this set to allow the "logged in, go straight to the screen" result of
     * 1.
     */
    public static boolean isTopLevelScreen(int nextScreenId) {
        switch (nextScreenId) {
            case 1:
            case 2:
            case 4:
            case 36:
            case 22:

            case 35:
            case 28:
            case 44:

            case 24:
            case 25:
            case 26:
            case 27:
                return true;
            default:
                return false;
        }
    }

    /**
     * URLが通知設定一覧画面かどうかを判定
     *
     * @param url URL
     * @return true (通知設定一覧画面) / false (上記以外の画面)
     */
    public static boolean isSettingsUrl(String url) {
        /** 位置情報, 通知設定一覧の画面URLのパス. */
        String[] settingsUrl = {
                "/setting/alert/",
                "/setting/location/",
                "/alerts/",
        };

        // Rebuilding from scheme, host and path only drops the query, fragment, port and user
        // info. So a settings path followed by a query string still matches, while a different
        // path or host does not.
        Uri uri = Uri.parse(url);
        url = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getHost())
                .path(uri.getPath()).build().toString();
        for (String str : settingsUrl) {
            if (isNonEmpty(str)) {
                // Each listed path is joined to a fixed https host and compared by exact string
                // equality, so the trailing slashes in the paths must match.
                Uri settingsUri = new Uri.Builder().scheme("https")
                        .authority("alerts.insurance.example")
                        .path(str)
                        .build();
                String settingsUrls = settingsUri.toString();
                if (url.equals(settingsUrls))
                    return true;
            }
        }
        return false;
    }

    /**
     * 文字が全て半角かどうかのチェック
     *
     * @param value チェック対象の文字列
     * @return true (全て半角文字) / false (全角文字を含む)
     */
    public static boolean isHalfWidthOnly(String value) {
        // Compares character count with SJIS byte count. Half-width characters take one byte and
        // full-width ones take two, so "ab" gives 2 == 2 and true, while any full-width character
        // makes the byte count larger. The canEncode check returns false first for characters SJIS
        // cannot represent.
        byte[] bytes = new byte[0];
        try {
            bytes = value.getBytes("SJIS");
            if (!Charset.forName("SJIS").newEncoder().canEncode(value)) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the SJIS charset is unavailable, the exception is printed and bytes stays empty, so
        // any non-empty value returns false.
        return value.length() == bytes.length;
    }

    /**
     * 第1引数と第2引数を比較します.
     *
     * @param version1 比較するバージョン文字列
     * @param version2 比較するバージョン文字列
     * @return 1:version1の方が大きい（新しい）, -1:version2の方が大きい（新しい）, 0:version1とversion2が同じ
     */
    public static int compareVersions(String version1, String version2) {
        // A shorter version is padded with zeros, so "1.2" equals "1.2.0", and "1.10" is greater
        // than "1.9" because parts compare as integers. A null version2 counts as all zeros. A
        // non-numeric part throws NumberFormatException.
        String[] arr1 = version1.split("\\.");
        String[] arr2 = (version2 != null) ? version2.split("\\.") : new String[]{};
        int maxArr = Math.max(arr1.length, arr2.length);
        int num1, num2;
        for (int i = 0; i < maxArr; i++) {
            num1 = i < arr1.length ? Integer.parseInt(arr1[i]) : 0;
            num2 = i < arr2.length ? Integer.parseInt(arr2[i]) : 0;
            if (num1 < num2)
                return -1;
            else if (num1 > num2)
                return 1;
        }
        return 0;
    }

    /**
     * 円マーク文字(0x00A5)または0xC2A5の文字をバックスラッシュ(0x005C)に置換
     * @param text        変換対象文字列
     */

    public static String replaceYenWithBackslash(String text){
        // Null and empty input are returned as given.
        if (TextUtils.isEmpty(text)) return text;
        StringBuilder buffer = new StringBuilder(text);
        int i = 0;
        while (i < buffer.length()){
            // Each match is replaced by a single backslash, which keeps the buffer length the
            // same, so i keeps pointing at the right position.
            int codePoint = buffer.codePointAt(i);
            if (codePoint == 165 || codePoint == 49829) {
                buffer.replace(i, i + 1, "\\");
            }
            i++;
        }
        return buffer.toString();
    }

    /**
     * 文字列のnumに対して下記のロジックで値を返す。
     * num == null -> return -1
     * num == ""   -> return -1
     * num ＝＝ 10進法の数値文字列 -> return 数値(Int)
     * else  -> return -1
     *
     * @param num 数値文字列
     * @return 文字列のnumに対して下記のロジックで値を返す。
     * num == null -> return -1
     * num == ""   -> return -1
     * num ＝＝ 数値文字列 -> return 数値
     * else  -> return -1
     */
    public static Integer parseIntOrMinusOne(String num) {
        // null, "", non-numbers and values outside int range all give -1, which cannot be told
        // apart from an input of "-1".
        Integer integerNum = -1;
        if (num != null) {
            if (!num.isEmpty()) {
                try {
                    integerNum = Integer.parseInt(num);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    integerNum = -1;
                }
            }
        }
        return integerNum;
    }

    /**
     * A click less than 1000 ms after the last allowed one returns false and leaves the timestamp
     * alone. Example: allowed at t=5000, a click at 5600 is refused, and one at 6000 passes and
     * becomes the new reference.
     */
    public static boolean isClickAllowed() {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1000L) {
                return false;
            }
            lastClickTime = currentTime;
        } catch (Exception ex) {

        }
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        // Looks only at the active network. No active network gives false, otherwise the result is
        // whether that network is connected.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * サロゲート文字が含まれるかチェック.
     *
     * @param str 文字列
     */
    public static boolean hasSurrogateChars(String str) {
        // Flags any lone high or low surrogate, so any character outside the Basic Multilingual
        // Plane, such as most emoji, makes this return true.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHomeWebViewTransitionUrl(Context context, String allowedDomain, String url) {
        if (context == null || url == null) {
            return false;
        }
        try {
            // Only https URLs with a non-empty host go on to the domain checks. Other schemes,
            // relative URLs and parse failures all give false.
            String scheme = Uri.parse(url).getScheme();
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(scheme) || !scheme.equals("https") || TextUtils.isEmpty(host)) {
                return false;
            }
            // 車検証のヘルプ画面は対象外
            if ("https://mypage.insurance.example/mfa_mypage/customer_rp/common/help/syakensyo.html".equals(url)) {
                return false;
            }
            if (isHostInDomain(host, allowedDomain)) {
                return true;
            }
            // String.matches needs the whole host to match, so each pattern in the resource array
            // must describe the full host name.
            String[] domainPullList = context.getResources().getStringArray(R.array.home_webview_page_transition_domain_array);
            for (String domainPattern : domainPullList) {
                if (host.matches(domainPattern)) return true;
            }
            return false;
        } catch (Exception e) {
            DisasterLog.logException(e);
            return false;
        }
    }

    public static boolean isMainThread() {
        return (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId());
    }

    public static boolean isOuterBrowserUrl(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }
        try {
            String scheme = Uri.parse(url).getScheme();
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(scheme) || !scheme.equals("https") || TextUtils.isEmpty(host)) {
                return false;
            }

            // Unlike the two web-view checks, there is no allowed-domain argument here, and the
            // decision rests only on this resource array.
            String[] domainPullList = context.getResources().getStringArray(R.array.webview_page_transition_outer_browser_domain_array);
            for (String domainPattern : domainPullList) {
                if (host.matches(domainPattern)) return true;
            }
            return false;
        } catch (Exception e) {
            DisasterLog.logException(e);
            return false;
        }
    }

    public static boolean matchesAnyDomain(Context context, String url, Set<String> allowedDomainSet) {
        if (context == null || url == null || allowedDomainSet == null) {
            return false;
        }
        // Patterns are matched against the full URL string, not the host, so each entry must match
        // the entire URL. An empty set gives false.
        for (String domainPattern : allowedDomainSet) {
            if (url.matches(domainPattern)) return true;
        }
        return false;
    }

    public static boolean isPdfUrl(String url) {
        // Only the last four characters are tested, case-insensitively, so "a.PDF" passes but
        // "a.pdf?x=1" does not.
        if (TextUtils.isEmpty(url) || url.length() < 4) return false;
        String pdfExtension = url.substring(url.length() - 4);
        return pdfExtension.equalsIgnoreCase(".pdf");
    }

    /**
     * The session counts as expired when monitorNowDateTime is more than 4380 hours, which is
     * 182.5 days, after the stored last login. Both values use the yyyyMMddHHmmss form, and a
     * missing login date counts as expired.
     */
    public static boolean isSessionExpired(Context context, String monitorNowDateTime) {
        String lastLoginDate = SettingsStore.getInstance(context).getLastLoginDate();
        if (TextUtils.isEmpty(lastLoginDate)) return true;
        boolean ret = false;
        DateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        Calendar lastFixedDate = Calendar.getInstance();
        Calendar nowDate = Calendar.getInstance();
        try {
            Date login = parseFormat.parse(lastLoginDate);
            if (login != null) {
                //6Monthsのため
                lastFixedDate.setTime(login);
                // Calendar.HOUR added to the login time moves the limit forward by elapsed hours.
                lastFixedDate.add(Calendar.HOUR, 4380);
            }
            Date now = parseFormat.parse(monitorNowDateTime);
            if (now != null) {
                nowDate.setTime(now);
            }
            // A parse failure on either string throws before this comparison, so the method then
            // returns false, not expired.
            if (nowDate.getTimeInMillis() > lastFixedDate.getTimeInMillis()) {
                ret = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Valid means java.net.URL accepts it, so null, a missing protocol or an unknown protocol all
     * give false.
     */
    public static boolean isValidUrl(String url) {
        try {
            URL newUrl = new URL(url);
            // no exception then it is valid
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isWebViewTransitionUrl(Context context, String allowedDomain, String url) {
        if (context == null || url == null) {
            return false;
        }
        try {
            String scheme = Uri.parse(url).getScheme();
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(scheme) || !scheme.equals("https") || TextUtils.isEmpty(host)) {
                return false;
            }
            if (isHostInDomain(host, allowedDomain)) {
                return true;
            }
            String[] domainPullList = context.getResources().getStringArray(R.array.webview_page_transition_domain_array);
            for (String domainPattern : domainPullList) {
                if (host.matches(domainPattern)) return true;
            }
            return false;
        } catch (Exception e) {
            DisasterLog.logException(e);
            return false;
        }
    }

    /**
     * Sets the timestamp exactly 1000 ms back, so the next isClickAllowed call passes the
     * under-1000 ms test.
     */
    public static void resetClickTime() {
        ValidationUtils.lastClickTime = System.currentTimeMillis() - 1000L;
    }

    /**
     * allowedDomain may be a full URL or a bare name: a bare name such as "example.com" has no
     * scheme, so Uri gives no host and the raw string is used. Matching ignores case and needs an
     * exact name or a dot before the domain, so "a.example.com" matches while "xexample.com" does
     * not.
     */
    private static boolean isHostInDomain(String host, String allowedDomain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(allowedDomain)) {
            return false;
        }
        String domain = allowedDomain;
        String parsedHost = Uri.parse(allowedDomain).getHost();
        if (!TextUtils.isEmpty(parsedHost)) {
            domain = parsedHost;
        }
        String h = host.toLowerCase(Locale.ROOT);
        domain = domain.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

}
