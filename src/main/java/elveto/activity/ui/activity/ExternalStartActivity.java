/*
 * Turns an incoming link into app navigation. handleStart reads the intent's URI and sets
 * skipStartupPush from shouldSkipStartupPush. It then passes the URI to one handler per scheme,
 * which starts a target screen, parks a pending intent on the application, or falls back to the
 * splash screen. Screens that need login are started with startActivityForResult through
 * LoginActivity or TwoFactorAuthActivity, and onActivityResult routes each outcome by its request
 * code. launchedForResult, read from the intent in handleCreate, makes the screen path and login
 * results go back to the caller through setResult instead of being started here. Most paths end in
 * finish(), so the activity is short-lived.
 */
package elveto.activity.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;

import app.location.SettingsStore;

import login.LoginError;
import model.LoginStatus;

import app.preference.LoginPreferences;

import app.util.CurrentFragment;
import app.util.DisasterLog;
import app.util.NavigationIntents;
import app.util.ValidationUtils;

import elveto.activity.controller.SmcPushApplication;

public class ExternalStartActivity extends BaseActivity {

    /**
     * Set in handleStart before any handler runs. When true, the screen and contract handlers act
     * at once; otherwise they store a pending intent on the application.
     */
    boolean skipStartupPush;
    /**
     * These request codes tell onActivityResult which startActivityForResult call it is answering.
     * They are used as switch case labels there, so they must stay distinct compile-time
     * constants.
     */
    final int requestCodeScreen = 1;        //画面遷移からの割り込み
    final int requestCodeLogin = 2;         //ログインからの割り込み
    final int requestCodeLoginWebView = 3;  // Login in WebView from Scheme
    /**
     * The class-name prefix keeps this key apart from extras forwarded from other intents.
     * createIntentRequestLaunchDestination sets it and handleCreate reads it.
     */
    private static final String EXTRA_REQUEST_LAUNCH_DESTINATION =
            ExternalStartActivity.class.getName() + "_EXTRA_REQUEST_LAUNCH_DESTINATION";

    /**
     * Result keys for a caller that launched this activity for a result: onActivityResult fills
     * the URL key after a successful login, and handleScreenScheme fills the intent key.
     */
    public static final String EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_URL =
            ExternalStartActivity.class.getName() + "_EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_URL";
    public static final String EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_INTENT =
            ExternalStartActivity.class.getName() + "_EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_INTENT";

    /**
     * True only when the intent carries the flag set by createIntentRequestLaunchDestination. In
     * that case handleScreenScheme and onActivityResult report through setResult instead of
     * opening the destination.
     */
    private boolean launchedForResult = false;

    /**
     * Copied from the KEY_BACK_TO_INSURANCE extra when login starts. After a failed or abandoned
     * login, onActivityResult reopens HomeActivity only if it is true.
     */
    private boolean backToInsurance = false;

    /**
     * handleStart skips the mobatmnf handler once this is set, so a later handleStart on the same
     * instance does not handle the browse link again.
     */
    private boolean browseHandled = false; //mobatmnf://browse を起動中のアプリで処理済み

    private boolean shouldSkipStartupPush(Uri uri) {
        SmcPushApplication app = (SmcPushApplication)getApplication();
        String scheme = uri.getScheme();
        String authority = uri.getHost();

        //スルーするURIスキームの定義
        if (scheme.equals("mobileagent")) {
            if (app.getStartupPushSkipState() >= 2) {
                return true;
            } else {
                return false;
            }
        } else if (scheme.equals("mobakeijyou")) {
            if ("keijyoudisplay".equals(authority)) {
                if (app.getStartupPushSkipState() >= 2) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        //未定義のURIスキームの一括処理
        if (app.getStartupPushSkipState() >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /** URL を表示する HomeActivity を起動します。 */
    private void startHomeWithUrl(String url) {
        // NEW_TASK with CLEAR_TOP reuses a HomeActivity already in the stack by clearing the
        // activities above it, and this activity then finishes.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("KEY_VIEW_URL", url);
        i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        startActivity(i);
        finish();
    }

    /** WebView 用に URL を渡します。 */
    private void startHomeWithSchemeUrl(String url) {
        // Same as startHomeWithUrl but uses the schemeLoadUrl key, the same key onActivityResult
        // reads back from the WebView login result.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("schemeLoadUrl", url);
        i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        startActivity(i);
        finish();
    }

    private void openExternalUrl(String url){
        // Opens the URL outside the app and finishes. It is used once a login result supplies
        // RESULT_LOGIN_URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        finish();
    }

    /** スプラッシュに戻る */
    private void restartSplash() {
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // KEY_RESTART_APP is added only when CurrentFragment already holds a class, meaning a
        // screen is up. CLEAR_TASK then removes that screen's task so the splash starts a fresh
        // stack.
        if (CurrentFragment.isClassNull() == false) {
            intent.putExtra("KEY_RESTART_APP", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showDisposeConfirm(AlertDialogFragment.Callback callback) {
        // The callback decides the outcome: continue to login, or close this activity.
        AlertDialogFragment frag = AlertDialogFragment.newInstanceWithConfig(
                DialogType.COMMON_EDIT_DISPOSE_CONFIRM, false, callback);
        frag.show(getSupportFragmentManager(), "");
    }

    /** 必要ならスプラッシュを起動して終了する */
    private void goToSplash(){
        // すでにCurrentFragmentがnullする場合は、スプラッシュへ遷移する
        if(CurrentFragment.isClassNull()){
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(intent);
        }
        // finish() runs in both cases, so when a screen is already up this just closes and leaves
        // that screen in front.
        finish();
    }

    /**
     * mobainfo://entry の処理
     * status=close の場合は起動中の画面を閉じる
     */
    private void handleInfoEntry(Uri uri ){
        String statusValue = null;

        // すでにCurrentFragmentがnullする場合は、スプラッシュへ遷移する
        if(CurrentFragment.isClassNull()){
            goToSplash();
            return;
        }

        // アプリがフォアグランドの場合
        // かつ、起動中の画面が通常復帰可能の場合のみ当処理を行う
        if ( !((SmcPushApplication)getApplication()).isForeGround()
                || !CurrentFragment.isRestorable() ){
            // The app is in the background or the current screen can't be restored: close without
            // touching it.
            finish();
            return;
        }
        // 有効なステータスの場合は当処理を実行する
        try {
            // getQueryParameter throws on a non-hierarchical URI. The failure is printed and
            // statusValue stays null, which skips the close step.
            statusValue = uri.getQueryParameter("status");
        }catch(Exception exception){
            exception.printStackTrace();
        }
        if(statusValue != null && statusValue.equals("close")){
            Activity currentActivity = CurrentFragment.getFragment().getActivity();
            if( currentActivity != null){
                currentActivity.finish();
            }
        }
        finish();
    }

    public static Intent createIntentRequestLaunchDestination(Context context,
                                                              String originUrl) {
        // The origin URL becomes the data URI that handleStart dispatches on, and the extra makes
        // handleCreate set launchedForResult.
        Intent i = new Intent(context, ExternalStartActivity.class);
        i.setData(Uri.parse(originUrl));
        i.putExtra(EXTRA_REQUEST_LAUNCH_DESTINATION, true);
        return i;
    }


    /** 契約照会を表示する */
    private void handleKeijyouDisplay(Uri uri, Bundle extras){
        String uid = null;
        String authority = uri.getHost();

        // handleStart has already checked the host, so the default branch is a fallback to
        // goToSplash.
        switch (authority){
            case "keijyoudisplay" :
                // uid comes from the intent extras, not from the URI, and is forwarded only when
                // present.
                if (extras != null) {
                    if (extras.containsKey("uid")) {
                        uid = extras.getString("uid");
                    }
                }

                // すでにCurrentFragmentがnullする場合は、スプラッシュへ遷移する
                if ( CurrentFragment.isClassNull()
                        || skipStartupPush ) {

                    // With no screen up, or when startup push is skipped, the splash is started
                    // carrying the host and uid. KEY_RESTART_APP is added only when a screen
                    // already exists.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.putExtra("KEY_KEIJYOU_SCHEME_HOST", authority);

                    if (uid != null) {
                        intent.putExtra("KEY_KEIJYOU_DISPLAY_UID", uid);
                    }
                    if (CurrentFragment.isClassNull() == false) {
                        intent.putExtra("KEY_RESTART_APP", true);
                    }
                    startActivity(intent);
                } else {

                    // Otherwise the intent is only stored on the application under the host key;
                    // nothing is started here.
                    Intent intent = new Intent();
                    intent.putExtra("KEY_KEIJYOU_SCHEME_HOST", authority);

                    if (uid != null) {
                        intent.putExtra("KEY_KEIJYOU_DISPLAY_UID", uid);
                    }
                    ((SmcPushApplication)getApplication()).setPendingIntent(intent, authority);
                }
                finish();
                break;

            default:
                goToSplash();
                break;
        }
    }

    /**
     * ログイン画面を表示します。
     * @see LoginActivity
     * @param initScreen
     */
    private void startLoginWithInitScreen(String initScreen) {
        // Unsaved edits on the previous screen make login wait for the discard dialog. Positive
        // clears the edited flag and continues; negative only finishes.
        if (super.isPrevScreenEdited()) {
            showDisposeConfirm(new AlertDialogFragment.Callback() {
                @Override public void onClickPositive() {
                    // 破棄
                    ((SmcPushApplication)getApplication()).setPrevScreenEdited(false);

                    // Unlike the branch without edits, this path reads neither backToInsurance nor
                    // the incoming KEY_SCHEME_BROWSER. The flag is set only on the two-factor
                    // route.
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    loginIntent.putExtra("KEY_EXIST_LOGIN", true);
                    loginIntent.putExtra("KEY_INITSCREEN", initScreen);
                    LoginPreferences pref = new LoginPreferences(getApplicationContext());
                    // With a saved login, LoginActivity opens directly. Otherwise
                    // TwoFactorAuthActivity gets all the login extras copied in. Both report back
                    // under requestCodeLogin.
                    if (pref.hasSavedLogin()){
                        startActivityForResult(loginIntent, requestCodeLogin);
                    }else {
                        // ログイン画面を2段表示（2FA→ログイン）
                        loginIntent.putExtra("KEY_SCHEME_BROWSER", true);
                        Intent enrollIntent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
                        enrollIntent.putExtras(loginIntent);
                        startActivityForResult(enrollIntent, requestCodeLogin);
                    }
                }

                @Override public void onClickNegative() {
                    // 取消
                    finish();
                }
            });
        } else{
            // Read before login starts, so onActivityResult can decide whether to reopen
            // HomeActivity after a failure.
            backToInsurance = getIntent().getBooleanExtra("KEY_BACK_TO_INSURANCE", false);

            boolean isBrowser = getIntent().getBooleanExtra("KEY_SCHEME_BROWSER", false);

            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            loginIntent.putExtra("KEY_EXIST_LOGIN", true);
            loginIntent.putExtra("KEY_INITSCREEN", initScreen);
            loginIntent.putExtra("KEY_SCHEME_BROWSER", isBrowser);
            LoginPreferences pref = new LoginPreferences(getApplicationContext());
            if (pref.hasSavedLogin()){
                startActivityForResult(loginIntent, requestCodeLogin);
            }
            else{
                // ログイン画面を2段表示（2FA→ログイン）
                loginIntent.putExtra("KEY_SCHEME_BROWSER", true);
                Intent enrollIntent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);

                enrollIntent.putExtras(loginIntent);
                startActivityForResult(enrollIntent, requestCodeLogin);
            }
        }
    }

    /**
     * 2FA済みの場合はそのまま URL を表示し、
     * そうでない場合は2FA画面を表示する
     *
     * @param url
     */
    private void startLoginForWebView(String url) {

        backToInsurance = getIntent().getBooleanExtra("KEY_BACK_TO_INSURANCE", false);

        LoginPreferences pref = new LoginPreferences(getApplicationContext());
        if (pref.hasSavedLogin()){
            startHomeWithSchemeUrl(url);
        }
        else{
            // The result comes back under requestCodeLoginWebView, where the URL is read again
            // from the schemeLoadUrl extra.
            Intent enrollIntent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);

            enrollIntent.putExtra("schemeLoadUrl", url);
            startActivityForResult(enrollIntent, requestCodeLoginWebView);
        }
    }

    /**
     * mobatmnf:// スキームの処理<br>
     * Format:<br>
     * mobatmnf://browse?kind=[1|2|3]&url=[URL]<br>
     * @param uri
     */
    private void handleMobaTmnfScheme(Uri uri) {
        DisasterLog.logDebugWithTag("ExternalStartActivity", "startMobaTmnfScheme: "
                + uri.toString());

        String host = uri.getHost();
        // url may be null when the query lacks it; each use checks it with
        // ValidationUtils.isValidUrl first.
        String url = uri.getQueryParameter("url");
        Intent intent;

        if("browse".equals(host)){
            String kind = uri.getQueryParameter("kind");

            // kind=3 from inside the app (KEY_SCHEME_WEBVIEW already set) goes straight to login
            // or the WebView. From outside, the splash gets the original extras and data, with
            // KEY_SCHEME_WEBVIEW only for a valid url.
            if ("3".equals(kind)){

                if (getIntent().getBooleanExtra("KEY_SCHEME_WEBVIEW", false)) {
                    if (ValidationUtils.isValidUrl(url)) {
                        startLoginForWebView(url);
                    } else {
                        goToSplash();
                    }
                    return;
                }

                intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtras(getIntent());


                if (ValidationUtils.isValidUrl(url)) {
                    intent.putExtra("KEY_SCHEME_WEBVIEW", true);
                }

                if (CurrentFragment.isClassNull() == false) {
                    intent.putExtra("KEY_RESTART_APP", true);
                }
                intent.putExtra("KEY_BACK_TO_INSURANCE", true);
                intent.setData(getIntent().getData());
                startActivity(intent);
            } else if("2".equals(kind)) {
                // アプリ起動後にマイページのアカウント設定を表示
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtras(getIntent());
                // Removes any MypageAccountUrl copied from the incoming extras, so only a URL
                // validated from this link reaches the splash. For example, kind=2 with an invalid
                // url leaves the key absent.
                intent.removeExtra("MypageAccountUrl");

                if (ValidationUtils.isValidUrl(url)) {
                    intent.putExtra("MypageAccountUrl", url);
                }

                if (CurrentFragment.isClassNull() == false) {
                    intent.putExtra("KEY_RESTART_APP", true);
                }
                intent.setData(getIntent().getData());
                startActivity(intent);

            } else {

                // Any other kind, including kind=1 or a missing kind, is handled in place only
                // when a screen is up. browseHandled is set first so handleStart will not run this
                // again.
                if (!CurrentFragment.isClassNull()){
                    browseHandled = true;

                    boolean useScheme = false;

                    // kind=1 starts login for a result. The activity must stay alive to receive
                    // it, so the method returns before finish().
                    if ("1".equals(kind)) {
                        // (1)ログイン・再認証
                        String initScreen = uri.getQueryParameter("initScreen");
                        useScheme = true;
                        startLoginWithInitScreen(initScreen);
                    }

                    if (useScheme == false) {
                        // Other kinds only bring HomeActivity forward, and only when the incoming
                        // intent carries KEY_SCHEME_BROWSER.
                        if ( getIntent().getBooleanExtra( "KEY_SCHEME_BROWSER", false ) ) {
                            intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            startActivity(intent);
                        }
                    } else {
                        return;
                    }

                }else{
                    // With no screen up, the splash gets the link with KEY_SCHEME_BROWSER and
                    // KEY_BACK_TO_INSURANCE forced on.
                    intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("KEY_SCHEME_BROWSER", true);
                    intent.putExtra("KEY_BACK_TO_INSURANCE", true);
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                }
            }
            finish();
            return;
        }

        // 上記以外はスプラッシュへ遷移
        goToSplash();
    }

    /**
     * Format:<br>
     * mobagtmypage://mypagerestart<br>
     */
    private void handleMypageRestart(Uri uri) {
        String host = uri.getHost();

        if("mypagerestart".equals(host)){    // 正しいHostが含まれる場合は実行
            restartSplash();
        }else{
            goToSplash();
        }
    }

    /**
     * Format:<br>
     * mobileagent://<br>
     */
    private void handleMobileAgentScheme(Uri uri){
        String host = uri.getHost();
        String params = uri.getQueryParameter("params");

        // hostとparamsが存在しない場合は、アプリを再起動
        // 存在する場合は、スプラッシュへ遷移
        if( TextUtils.isEmpty(host) && TextUtils.isEmpty(params) ){
            restartSplash();
        }else{
            goToSplash();
        }
    }

    /**
     * スキームから画面遷移<br>
     * Format:<br>
     * mbagapp://screen?id=[SchemeId]<br>
     */
    private void handleScreenScheme(Uri uri, Bundle extras){

        // schemeId stays 0 when neither source yields a number. A non-numeric id throws inside the
        // try, which keeps whatever value was already parsed.
        int schemeId = 0;

        try{
            // Extras優先でId取得
            if (extras != null && extras.containsKey("id")) {
                // An id in the extras wins. The query id is used only when the extras gave 0 or
                // less; for example, extras id "-1" with ?id=5 yields 5.
                String id = extras.getString("id");
                if (id != null) {
                    schemeId = Integer.parseInt(id);
                }
            }

            // idが取れなければQueryParameterから取得
            if (schemeId <= 0){
                String id = uri.getQueryParameter("id");
                if (id != null) {
                    schemeId = Integer.parseInt(id);
                }
            }

            String insID = uri.getQueryParameter("polno");
            String insIndex = uri.getQueryParameter("lineno");

        }catch(Exception exception){
            exception.printStackTrace();
        }

        // すでにアプリ起動中の場合以外はスプラッシュへ遷移する
        if ( CurrentFragment.isClassNull() ){
            goToSplash();
            return;
        }

        // アプリがフォアグランドの場合で
        // かつ、起動中の画面が対象の場合のみ当処理を行う
        if ( !((SmcPushApplication)getApplication()).isForeGround()
                || !CurrentFragment.isTargetFragment() ){
            finish();
            return;
        }

        // 対応スキームID以外、またはスキームが不正な場合は実行しない
        if( !ValidationUtils.isSpecialScreen(schemeId )
                || !"screen".equals(uri.getHost()) ) {
            // An unsupported ID, or a host other than screen, closes without navigating.
            finish();
            return;
        }

        // スキーム遷移先の画面を表示する
        // skipStartupPushがONの場合はそのまま現在の画面の上に表示
        // skipStartupPushがOFFの場合はPendingIntentとして保持
        Intent intent = NavigationIntents
                .createScreenIntent(getApplicationContext(), schemeId, null);

        // A null intent means there is no destination, so the activity just closes.
        if( intent == null ){
            finish();
            return;
        }

        // Only these two IDs get the incoming extras copied onto the destination. Other IDs carry
        // only what createScreenIntent put in.
        if ( (schemeId == 38 || schemeId == 40)
                && extras != null) {
            intent.putExtras(extras);
        }

        if( skipStartupPush ){
            // These IDs open for a result under requestCodeScreen, going through
            // TwoFactorAuthActivity when no login is saved. Returning here keeps the activity
            // alive for the result.
            if (schemeId == 6 || schemeId == 11 ){
                if (new LoginPreferences(getApplicationContext()).hasSavedLogin()) {
                    startActivityForResult(intent, requestCodeScreen);
                    return;
                }
                // 2FA画面を経由して表示
                Intent enrollIntent = new Intent(getApplicationContext(), TwoFactorAuthActivity.class);
                enrollIntent.putExtras(intent);
                startActivityForResult(enrollIntent, requestCodeScreen);
                return;
            }
            // A caller that asked for the destination gets the intent back in the result instead
            // of having it started, with its ScreenTransition extra removed.
            if (!launchedForResult) {
                startActivity(intent);
            } else {
                Intent i = new Intent();
                intent.removeExtra("ScreenTransition");
                i.putExtra(ExternalStartActivity.EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_INTENT, intent);
                setResult(Activity.RESULT_OK, i);
            }
        }else{
            // skipStartupPushがOFFの場合はPendingIntentを作っておく
            ((SmcPushApplication)getApplication()).setPendingIntent(intent, "screen");
        }
        finish();
    }

    /** 起動したスキームに応じて処理を振り分ける */
    @Override
    protected void handleStart() {
        super.handleStart();

        Intent intent = getIntent();
        Uri data = (intent != null) ? getIntent().getData() : null;
        if (data != null) {
            String scheme = data.getScheme();
            // Computed before dispatch because the mobakeijyou and mbagapp handlers read it.
            skipStartupPush = shouldSkipStartupPush(data);
            switch (scheme) {
                case "mobileagent":
                    handleMobileAgentScheme(data);
                    break;

                case "mobainfo":
                {
                    String authority = data.getAuthority();
                    if (authority != null && authority.equals("entry")) {
                        handleInfoEntry(data);
                    } else {
                        goToSplash();
                    }
                }
                break;
                case "mobatmnf" :
                    // Skipped once the browse link has been handled in place.
                    if (!browseHandled) {
                        handleMobaTmnfScheme(data);
                    }
                    break;

                case "http":
                case "https":
                    // Opens the link in the browser, or shows the error dialog, then closes
                    // through goToSplash. That starts the splash only when no screen is up.
                    startActionView(data.toString());
                    goToSplash();
                    break;

                case "mobagtmypage":
                    handleMypageRestart(data);
                    break;

                case "mbagapp":    // 機能画面へスキーム接続の場合
                    handleScreenScheme(data, getIntent().getExtras());
                    break;

                case "mobakeijyou": // 契約照会を表示する
                {
                    String authority = data.getAuthority();
                    if ("keijyoudisplay".equals(authority)) {
                        handleKeijyouDisplay(data, getIntent().getExtras());
                    } else {
                        goToSplash();
                    }
                    break;
                }

                default:
                    goToSplash();
                    break;
            }
        } else {
            goToSplash();
        }

        ((SmcPushApplication)getApplication()).callJsResultCancel();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored and leaves this activity open.
        if (data == null) {
            return;
        }

        switch(requestCode){
            //画面遷移からの割り込み
            case requestCodeScreen: {
                // On a normal launch, only NO_ERROR opens RESULT_LOGIN_URL externally. For a
                // caller that asked for a result, the data comes back with the URL under
                // EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_URL, or as RESULT_CANCELED on error.
                LoginError err = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");

                if(launchedForResult == false){
                    if(err != LoginError.NO_ERROR) {
                        return;
                    }
                    openExternalUrl(data.getStringExtra("RESULT_LOGIN_URL"));
                    return;
                }
                if(err == LoginError.NO_ERROR){
                    String nextUrl = data.getStringExtra("RESULT_LOGIN_URL");
                    data.putExtra(ExternalStartActivity.EXTRA_RESULT_LAUNCH_DESTINATION_NEXT_URL, nextUrl);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult( Activity.RESULT_CANCELED, data );
                }
                break;
            }

            //ログインからの割り込み
            case requestCodeLogin: {
                LoginError err = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
                // A missing error value is logged and the activity stays open.
                if (err == null) {
                    DisasterLog.logDebugWithTag("ExternalStartActivity", "REQUEST_CODE_EXIST_LOGIN_BROWSER: Unexpected state. err == null");
                    return;
                }

                switch (err) {
                    case NO_ERROR:
                        // Results carrying KEY_SCHEME_BROWSER go to HomeActivity with the URL.
                        // Other results mark login as completed before opening the URL outside the
                        // app.
                        if (data.getBooleanExtra("KEY_SCHEME_BROWSER", false)) {
                            startHomeWithUrl(data.getStringExtra("RESULT_LOGIN_URL"));
                            return;
                        }
                        // ログイン完了状態に更新
                        new LoginPreferences(getApplicationContext()).setLoginStatus(LoginStatus.LOGIN_COMPLETED);
                        openExternalUrl(data.getStringExtra("RESULT_LOGIN_URL"));
                        return;

                    case SYSID_GET_FAIL:
                    case OTHER_ERROR:
                    case BACK:
                        if (backToInsurance) {
                            Intent intent =
                                    new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                        }
                        break;

                    case PASSWORD_MISMATCH:
                    case PASSWORD_CHANGED:
                    case ACCOUNT_LOCK:
                    // Credential failures relaunch LoginActivity under the same request code, with
                    // the same initScreen and browser flag. This repeats until a different outcome
                    // arrives.
                    case ACCOUNT_PERMANENT_LOCK: {
                        // ログイン画面に戻る
                        Intent loginIntent =
                                new Intent(getApplicationContext(), LoginActivity.class);
                        loginIntent.putExtra("KEY_EXIST_LOGIN", true);
                        loginIntent.putExtra("KEY_INITSCREEN", data.getStringExtra("KEY_INITSCREEN"));
                        loginIntent.putExtra("KEY_SCHEME_BROWSER", data.getBooleanExtra("KEY_SCHEME_BROWSER", false));
                        startActivityForResult(loginIntent, requestCodeLogin);
                        return;
                    }

                    default:
                        // Any other error returns without finishing.
                        return;
                }
                break;
            }

            case requestCodeLoginWebView: {
                LoginError error = (LoginError) data.getSerializableExtra("RESULT_LOGIN_ERROR");
                // A missing error value is logged and the activity stays open.
                if (error == null) {
                    DisasterLog.logDebugWithTag("ExternalStartActivity", "REQUEST_CODE_EXIST_LOGIN_WEB_VIEW: Unexpected state. err == null");
                    return;
                }

                switch (error) {
                    case NO_ERROR:
                        // ログイン完了状態に更新
                        LoginPreferences pref = new LoginPreferences(getApplicationContext());
                        pref.setLoginStatus(LoginStatus.LOGIN_COMPLETED);

                        String url = data.getStringExtra("schemeLoadUrl");
                        startHomeWithSchemeUrl(url);
                        return;

                    case SYSID_GET_FAIL:
                    case OTHER_ERROR:
                        if (backToInsurance) {
                            Intent intent =
                                    new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                        }
                        break;

                    case BACK:
                    case TEMPORARY_ACCOUNT:
                        // Backing out, or a temporary account, clears the saved login and the last
                        // login date before opening MypageRegistConfirmActivity.
                        LoginPreferences loginPrefs = new LoginPreferences(getApplicationContext());
                        loginPrefs.clear();
                        SettingsStore settingsStore = SettingsStore
                                .getInstance(getApplicationContext());
                        settingsStore.setLastLoginDate("");
                        Intent intentAccount = new Intent(getApplicationContext(),
                                MypageRegistConfirmActivity.class);
                        intentAccount.addFlags(
                                (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        startActivity(intentAccount);
                        break;

                    default:
                        return;
                }
                break;
            }

            default:
                return;
        }
        // Reached only by cases that break out of the switch. Cases that return have either
        // already finished or leave the activity open.
        finish();
    }

    @Override
    public void startActionView(String url) {
        // Unlike openExternalUrl, this catches a failed launch, shows the browser error dialog,
        // and does not finish.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            showStartBrowserErrorDialog();
        }
    }

    @Override
    protected void handleCreate(Bundle savedState) {
        super.handleCreate(savedState);

        final Intent intent = getIntent();
        if( intent == null ) {
            return;
        }

        // When launched for a result, RESULT_OK is set up front, so the caller sees success unless
        // a later step sets another result.
        launchedForResult = intent.getBooleanExtra( EXTRA_REQUEST_LAUNCH_DESTINATION, false );
        if( launchedForResult ) {
            setResult(Activity.RESULT_OK);
        }
    }
}
