/*
 * Shows disaster alert or history pages from a fixed HTTPS host in a WebView, after making sure a
 * device ID is stored. When no device ID exists, onActivityCreated asks the play controller for an
 * advertising ID. onAdvertisingIdResult then starts GetDeviceIDIntentService with the result
 * receiver, and onGetDeviceIdReceiveResult stores the returned ID and loads the page. The nested
 * web client records the loading WebView and starts a 60-second timeout on each page start, which
 * a page finish or onDestroy cancels; it also sends tel, mailto and off-host links out of the
 * WebView. The progressDialog and currentDialog fields are shared by the progress and error dialog
 * helpers, so a newly shown dialog replaces the one before it.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.callbacks.MenuItemClickListener;
import app.callbacks.DialogListener;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.controller.GmsPlayController;
import elveto.activity.controller.IGmsPlayController;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.service.GetDeviceIDIntentService;
import elveto.activity.ui.activity.BaseActivity_new;
import elveto.activity.ui.activity.DisasterInformationActivity;

import app.device.AppSettings;

import app.prefs.AppPrefs;

import app.analytics.Analytics;

import app.api.ApiConstants;

import receiver.GetDeviceIdReceiver;

import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;

/**
 * 災害情報・防災関連詳細のWebViewフラグメント.
 *
 */
public class DisasterWebViewFragment extends BaseWebFragment implements
        IGmsPlayController.GmsPlayControllerListener,
        GetDeviceIdReceiver.GetDeviceIdResultListener,
        DialogListener {
    /* メンバ変数 */
    private WebView webView = null;                         // 表示するWebView
    /**
     * Null on a plain alerts launch and set from the fragment arguments otherwise; when it is
     * non-null, buildUrl switches to the histories path and adds it as HISTORY_ID.
     */
    private String historyId = null;                        // 防災関連詳細用の履歴ID
    /**
     * Set false on each page start and true either by onPageFinished or by the timeout, so only
     * the first of the two acts. A finish before 60 seconds makes the timeout do nothing, and a
     * finish after a timeout skips dismissing the progress.
     */
    private boolean pageLoaded = false;                     // ページロード完了状態
    /**
     * The timeout Runnable is posted here by onPageStarted and removed again by cancelTimeout.
     */
    private Handler timeoutHandler = new Handler();         // ロードタイムアウト用のハンドラ
    /**
     * Held from onPageStarted until onPageFinished or onReceivedError, so onDestroy can stop a
     * load that is still running.
     */
    private WebView loadingWebView = null;                  // ロード中のWebView(onDestroyで使用)
    private AppSettings deviceIdStore = null;
    private GmsPlayController playController = null;
    private GetDeviceIdReceiver advertisingIdFetcher = null;
    /**
     * Holds the progress dialog currently in use; the show helpers replace it and the dismiss
     * helpers set it back to null.
     */
    private CommonDialogFragment progressDialog = null;
    /**
     * Set true only in onCreateView, and only when arguments exist, even if the ID in them is
     * empty; onResume uses it to choose the tracked screen name.
     */
    private Boolean hasHistoryId = false;
    private MenuItemClickListener activityListener = null;

    /**
     * Argument key that onCreateView reads the history ID from.
     */
    private static final String HISTORY_ID_MENU_KEY = "HistoryId";

    // フラグメント状態フラグ
    private int stateFlags = 0;
    /**
     * Last dialog passed to showDialog; it is dismissed before the next one is shown, so dialogs
     * opened through showDialog do not stack.
     */
    private BaseDialogFragment currentDialog = null;
    /**
     * Host of the URL built for the page load, against which shouldOverrideUrlLoading decides
     * which links stay in the WebView.
     */
    private String host = null;

    /**
     * JSダイアログの結果をアプリケーションに渡すWebChromeClient.
     */
    protected final WebChromeClient jsChromeClient = new WebChromeClient() {
        // Each JS dialog hook hands its JsResult to the application object, then returns whatever
        // the default WebChromeClient handling returns.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsAlert url:" + url);
            SmcPushApplication app = (SmcPushApplication) getActivity().getApplication();
            app.setJsResult(result);
            return super.onJsAlert(view, url, message, result);
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsConfirm url:" + url);
            SmcPushApplication app = (SmcPushApplication) getActivity().getApplication();
            app.setJsResult(result);
            return super.onJsConfirm(view, url, message, result);
        }
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DisasterLog.logDebug("WebView onJsPrompt url:" + url);
            SmcPushApplication app = (SmcPushApplication) getActivity().getApplication();
            app.setJsResult(result);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


    };

    /**
     * ナビバーの「＜戻る」ボタンのクリックリスナー
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        // Sends the toolbar back arrow through the activity's back handling, so it behaves like
        // the hardware back key.
        @Override
        public void onClick(View v) {
            // Activityのバックキーとして処理
            getActivity().onBackPressed();
        }
    };

    /**
     * WebViewでバックキー処理を行う.
     *
     */
    public boolean handleBackPressed() {
        // WebViewで1つ前のページに戻る
        if (isAtRootPage()) {
            // もはや戻れない
            return true;
        } else {
            //WebViewを1つ前に戻し、バックキー処理完了
            webView.goBack();
        }
        // False means the WebView stepped back one page and consumed the key; true from the branch
        // above means it is at its root and the caller has to handle back itself.
        return false;
    }

    /**
     * 現在のURLが最初に開いたURL(防災情報のルート)かどうかを返す.
     *
     * @return true 最初に開いたURL / false 最初に開いたURLでない
     */
    private boolean isAtRootPage() {
        // WebViewに履歴がある場合(スタートページからリンクを辿った場合等)
        if (webView.canGoBack()) {
            // Even with history present, a URL that ValidationUtils.isSettingsUrl accepts counts
            // as root, so back leaves the screen instead of stepping back through the WebView.
            String url = webView.getUrl();

            // 設定系のページに遷移済み
            if (ValidationUtils.isSettingsUrl(url)) {
                return true;
            }

            return false;
        }
        // WebView履歴が無い(最初に開いたページ)場合
        else {
            return true;
        }
    }

    /**
     * リソース解放処理
     *
     */
    @Override
    public void onDestroy() {
        // All release steps share one try block, so an exception in one step is logged and the
        // steps after it are skipped.
        super.onDestroy();
        try {
            if (playController != null) {
                playController = null;
            }

            if (advertisingIdFetcher != null) {
                // Detaching the listener keeps a device ID result that arrives after destruction
                // from calling back into this fragment.
                advertisingIdFetcher.setListener(null);
                advertisingIdFetcher = null;
            }

            // Only a load still between onPageStarted and its finish or error is stopped, and its
            // pending timeout is removed first so it cannot show an error dialog afterwards.
            if (hasLoadingWebView()) {
                // ネットワーク処理中にフラグメント破棄された場合の考慮
                cancelTimeout();
                stopLoadingWebView();
            }
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    /**
     * 処理中のWebViewが存在するかどうかを返す.
     *
     * @return true 処理中のWebViewあり / false 処理中のWebViewなし
     */
    private boolean hasLoadingWebView() {
        return (loadingWebView != null);
    }

    /**
     * ロード処理をキャンセルする.
     *
     */
    private void cancelTimeout() {
        // タイムアウトハンドラ初期化
        timeoutHandler.removeMessages(0);
    }

    /**
     * 履歴を読み込む.
     */
    private void loadHistoryPage() {
        // 履歴用WebViewのロード
        String url = buildUrl(this.historyId);
        // The initial load and the load after a freshly fetched device ID both go through here, so
        // configureAndLoad reapplies the WebView setup each time.
        configureAndLoad(webView, url);
        // The host is taken from the same URL that was just loaded, here alerts.insurance.example,
        // for the later link checks.
        host = Uri.parse(url).getHost();
    }

    /**
     * WebViewを設定してURLをロードする.
     */
    private void configureAndLoad(WebView webView, String url) {
        // Passing true also drops cached disk files, so the page is fetched from the server again.
        webView.clearCache(true);  // キャッシュを使わず常に新規読み込みする
        webView.getSettings().setJavaScriptEnabled(true);
        // このWebViewで別ページを表示させるための WebViewClient クラス設定
        webView.setWebViewClient(new DisasterWebClient());
        webView.setWebChromeClient(jsChromeClient);
        webView.loadUrl(url);
    }

    /**
     * ロード中のWebViewの参照をクリアする.
     *
     */
    private void clearLoadingWebView() {
        this.loadingWebView = null;
    }

    /**
     * 渡された履歴IDを付与したURLを生成して返す.
     *
     * @param historyId 履歴ID
     *
     * @return 生成したURL
     */
    private String buildUrl(String historyId) {
        // A null historyId selects the alerts path, and any non-null value, the empty string
        // included, selects the histories path.
        String path = null;

        // 履歴IDが無い場合
        if (historyId == null) {
            path = "/alerts/";
        }
        // 履歴IDが渡された場合
        else {
            path = "/histories/";
        }

        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority("alerts.insurance.example")
                .path(path);

        uriBuilder.appendQueryParameter("DEVICE_ID", getDeviceId());
        // 履歴IDが渡されたならば
        if (historyId != null) {
            uriBuilder.appendQueryParameter("HISTORY_ID", historyId);
        }

        return (uriBuilder.build()).toString();
    }

    /**
     * このFragmentが所属するActivityのContextを返す.
     *
     */
    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * 端末ID取得時のサービス処理結果を処理する.
     *
     * @param resultCode 端末ID取得時のサービス処理結果コード
     * @param resultData 端末ID取得時のサービス処理結果データ
     */
    private void handleDeviceIdResult(int resultCode, Bundle resultData) {
        DisasterLog.logEnter();
        // The server-setting progress is closed before the outcome is checked, so it goes away on
        // success and on failure alike.
        dismissServerSettingProgress();

        // サーバからの結果コード
        int result = resultData.getInt(ApiConstants.KEY_RESULT);

        // 端末ID
        String deviceId;
        // Success needs all three: service result code 0, a server result of 200 under
        // ApiConstants.KEY_RESULT, and a non-empty DEVICE_ID. Bundle.getInt gives 0 for a missing
        // key, so a missing result fails. Because && short-circuits, deviceId is only assigned
        // once the first two checks pass; any other combination shows the setting error instead of
        // loading.
        if (resultCode == 0 && result == 200
                && ValidationUtils.isNonEmpty(deviceId = resultData.getString("DEVICE_ID"))) {
            DisasterLog.logDebug("get DeviceID. Save device Id :" + deviceId);
            deviceIdStore.setDeviceId(deviceId);
            // 防災情報・防災関連のWebViewのロード処理
            loadHistoryPage();
        } else {
            showSettingError();
        }
        DisasterLog.logExit();
    }

    /**
     * 設定エラー共通処理.
     *
     */
    void showSettingError() {
        // Shared failure path for advertising ID and device ID errors; the dialog targets the
        // fragment currently found in this fragment's container.
        CommonDialogFragment commonDialog = new CommonDialogFragment();
        commonDialog.setDialogType(DialogType.DISASTER_INFO_SETTING_ERROR);
        showDialog(commonDialog, getActivity().getSupportFragmentManager().findFragmentById(getId()));
    }

    // LifeCycleメソッド ////////////////////////////////////////////////////////////////////////////

    /**
     * The Fragment is attached to the Activity.
     *
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Resets the Edited preference to false on every attach.
            AppPrefs.putBoolean(getAppContext(), "Edited", false);
            // Sets the flags to 2; showDialog blocks only while bit 0x1000 is set.
            stateFlags = 2;

            // If the host context does not implement MenuItemClickListener, the listener is left
            // null rather than failing a cast.
            if (context instanceof MenuItemClickListener) {
                activityListener = (MenuItemClickListener)context;
            } else {
                activityListener = null;
            }

        } catch (Exception ex) {
            DisasterLog.logException(ex);
        }
    }

    /**
     * Builds the view, reads the history ID, creates the device ID store, play controller and
     * result receiver, then sets up the toolbar. These objects must exist before
     * onActivityCreated, which uses deviceIdStore and playController. Any exception is logged, and
     * the view, possibly null, is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View detailView = null;
        try {
            DisasterLog.logEnter();
            detailView = inflater.inflate(R.layout.fragment_disaster_webview, container, false);
            webView = (WebView) detailView.findViewById(R.id.WebView);

            // 引数の有無をチェックする
            if (hasArguments()) {
                // 履歴IDを取得
                String id = getArguments().getString(HISTORY_ID_MENU_KEY, "");
                // Because getString falls back to "", arguments without the key give an empty
                // string rather than null, and buildUrl still treats that as a history request.
                historyId =id;
                hasHistoryId = true;
            }

            deviceIdStore = new AppSettings(getAppContext());
            playController = new GmsPlayController(getAppContext(), getActivity(), this);
            advertisingIdFetcher = new GetDeviceIdReceiver(new Handler());
            // Registering this fragment as listener routes the device ID service result into
            // onGetDeviceIdReceiveResult.
            advertisingIdFetcher.setListener(this);

            // ツールバーの設定(タイトル、コントロール)
            setupToolbar();
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
        return detailView;
    }

    /**
     * After showing progress, takes one of three paths. With no network, the received-error dialog
     * replaces the progress, since showDialog dismisses the current dialog. A missing device ID
     * starts the advertising ID lookup, and otherwise the page loads directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            DisasterLog.logEnter();
            // プログレス表示
            showProgress();

            // ネットワーク接続チェック
            if(!ValidationUtils.isNetworkConnected(getAppContext())) {
                // ネットワークエラーをあげる
                CommonDialogFragment commonDialog = new CommonDialogFragment();
                commonDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                showDialog(commonDialog, getActivity().getSupportFragmentManager().findFragmentById(getId()));
            }

            // 端末IDのチェック
            else if (!deviceIdStore.hasDeviceId()) {
                // 端末IDが取得されていなければ、広告IDの取得を開始する
                DisasterLog.logDebug("startGetAdvertisingId");
                // The result arrives later through onAdvertisingIdResult.
                playController.startGetAdvertisingId(getAppContext());
            }
            else {
                // WebViewのロード
                loadHistoryPage();
            }
        } catch (Exception e) {
            DisasterLog.logException(e);
        }
    }

    /**
     * 配信用ID取得リスナー.
     *
     */
    @Override
    public void onAdvertisingIdResult(String advertisingId, Boolean isLimited) {
        DisasterLog.logEnter();
        // A null or empty advertising ID ends the flow here: the progress is closed, the setting
        // error is shown and no service is started.
        if(!ValidationUtils.isNonEmpty(advertisingId)) {

            // 広告IDの取得に失敗した場合
            DisasterLog.logDebug("GetAdvertisingID Failed.");
            // プログレスを消す
            dismissProgress();

            // 設定エラーをだす
            showSettingError();
            return;
        }
        //配信用IDをセットする
        deviceIdStore.setSeedInput(advertisingId);
        //端末ID取得用プログレスを出す
        showServerSettingProgress();
        // Runs only after the seed input has been stored and the server-setting progress has
        // replaced the general one.
        startDeviceIdService();
    }

    /**
     * Start IntentService to request device id
     */
    private void startDeviceIdService() {
        DisasterLog.logEnter();

        // サービスの開始
        Intent intent = new Intent(getAppContext(), GetDeviceIDIntentService.class);

        // 結果受信用のレシーバーを指定
        intent.putExtra("receiver", advertisingIdFetcher);
        // The receiver travels in the intent so the service can report its result back.
        intent.putExtra("SEED", deviceIdStore.deriveSeed());

        // すでにtokenを持っていればIntentServiceに渡す
        String token = deviceIdStore.getSystemToken();
        // TOKEN is added only when a non-empty system token is already stored.
        if (ValidationUtils.isNonEmpty(token)) {
            intent.putExtra("TOKEN", token);
        }

        getAppContext().startService(intent);
        DisasterLog.logExit();
    }

    /**
     * Availability results from the play controller are ignored.
     */
    @Override
    public void onAvailableResult(int result) {
        // 処理なし
    }

    /**
     * The Fragment is no longer resumed.
     *
     */
    @Override
    public void onPause() {
        // flush writes in-memory cookies to persistent storage, so they are kept if the process
        // ends while the fragment is paused.
        super.onPause();

        // Cookieの保存
        CookieManager.getInstance().flush();
    }

    /**
     * The Fragment is resumed.
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Picks the analytics screen name from whether history arguments were given.
            if (hasHistoryId) {
                Analytics.trackScreen(getAppContext(), "5_7_1_bousai_detail");
            }else {
                Analytics.trackScreen(getAppContext(), "5_7_bousai_kisetsu");
            }

        } catch (Exception ex) {
            DisasterLog.logException(ex);
        }
    }

    /**
     * ダイアログを表示する.
     *
     */
    protected void showDialog(BaseDialogFragment dialog, Fragment targetFragment) {
        // Fragmentの状態を確認してダイアログの表示可否を制御
        if ((stateFlags & 0x1000) == 0x1000) {
            // While bit 0x1000 of stateFlags is set, the dialog is neither shown nor recorded as
            // current.
            return;
        }

        // ダイアログ破棄
        if (this.currentDialog != null) {
            // Dismissing the previous dialog means a progress shown through here is closed as soon
            // as an error dialog follows it.
            this.currentDialog.dismiss();
        }

        // ダイアログ表示
        this.currentDialog = dialog;
        dialog.setTargetFragment(targetFragment, 0);
        // The dialog type name serves as the fragment tag.
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    /**
     * 引数のチェック.
     *
     */
    private boolean hasArguments(){
        return (getArguments() != null);
    }

    /**
     * プログレスの非表示.
     */
    private void dismissProgress() {
        // Acts only while the progress has a live Dialog; otherwise the reference is kept.
        if ((progressDialog != null) && (progressDialog.getDialog() != null)) {
            progressDialog.getDialog().dismiss();
            DisasterLog.logDebug("dismiss COMMON_USE_PROGRESS_PROCESSG");
            progressDialog = null;
        }
    }

    /**
     * サーバ設定用のプログレスの非表示.
     */
    private void dismissServerSettingProgress() {
        // Closes whichever dialog progressDialog holds; the device ID result calls this before the
        // page load starts.
        if (progressDialog != null) {
            progressDialog.getDialog().dismiss();
            DisasterLog.logDebug("dismiss COMMON_PROGRESS_SERVER_SETTING");
            progressDialog = null;
        }
    }

    /**
     * ツールバーの設定.
     */
    private void setupToolbar() {
        // The cast requires the host activity to be a BaseActivity_new; the back arrow is wired to
        // backClickListener.
        BaseActivity_new activity = (BaseActivity_new)getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.useful_information_menu_disaster);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(backClickListener);
    }

    /**
     * 表示用プログレス表示.
     */
    private void showProgress() {
        // プログレスダイアログがすでに生成されていた場合
        if (progressDialog != null) {
            // 再生成を行う
            progressDialog.getDialog().dismiss();
            // Any earlier progress is dismissed and dropped before a fresh one is created.
            DisasterLog.logDebug("dismiss COMMON_USE_PROGRESS_PROCESSG");
            progressDialog = null;
        }

        if (progressDialog == null) {
            progressDialog = new CommonDialogFragment();
            progressDialog.setDialogType(DialogType.COMMON_USE_PROGRESS_PROCESS);
            DisasterLog.logDebug("show COMMON_USE_PROGRESS_PROCESS");
            showDialog(progressDialog, getActivity().getSupportFragmentManager().findFragmentById(getId()));
        }
    }

    /**
     * サーバ設定用のプログレス表示.
     */
    private void showServerSettingProgress() {
        // プログレスダイアログがすでに生成されていた場合
        if (progressDialog != null) {
            // 再生成を行う
            progressDialog.getDialog().dismiss();
            // Replaces any general progress with the server-setting one, shown through showDialog
            // so that it becomes currentDialog.
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new CommonDialogFragment();
            progressDialog.setDialogType(DialogType.COMMON_PROGRESS_SERVER_SETTING);
            DisasterLog.logDebug("show COMMON_PROGRESS_SERVER_SETTING");
            showDialog(progressDialog, getActivity().getSupportFragmentManager().findFragmentById(getId()));
        }
    }

    /**
     * コールバック処理（エラーダイアログ用）.
     *
     */
    @Override
    public void onDialogClick(int dialogType, int buttonType, Bundle extras) {
        // Dialog types 11013 and 6100 close this screen through the activity's back handling, and
        // all other types are ignored; a host that is not a DisasterInformationActivity makes the
        // cast fail, which is logged.
        try {
            switch (dialogType) {
                case 11013:
                case 6100: {
                        // Activityのバック処理を行う
                        DisasterInformationActivity activity = (DisasterInformationActivity)getActivity();
                        activity.onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            DisasterLog.logException(e);
        }
    }

    /**
     * コールバック処理（プログレスのキャンセル用）.
     *
     */
    @Override
    public void onDialogCancel(int dialogType) {
    }

    /**
     * 端末ID取得サービスの結果コールバック.
     *
     * @param result 結果コード
     * @param bundle 結果データ
     */
    @Override
    public void onGetDeviceIdReceiveResult(int result, Bundle bundle) {
        DisasterLog.logEnter();
        // Delegates to handleDeviceIdResult, which relies on deviceIdStore having been created in
        // onCreateView.
        handleDeviceIdResult(result, bundle);
        DisasterLog.logExit();
    }

    /**
     * WebView用の拡張クライアントクラス.
     */
    private class DisasterWebClient extends  WebViewClient {
        /**
         * ページロード完了時の処理.
         *
         */
        @Override
        public void onPageFinished(WebView view,String url){
            // The load ends whether or not this is the first finish, so the reference and the
            // timeout are cleared before the pageLoaded check.
            clearLoadingWebView();
            DisasterLog.logDebug("WebView onPageFinished url:"+url);

            cancelTimeout();
            // A repeat finish for the same start, or one arriving after the timeout already set
            // pageLoaded, returns here, so the progress is dismissed at most once per start.
            if (pageLoaded) {
                return;
            }
            pageLoaded = true;

            super.onPageFinished(view, url);

            // Loading処理の終了
            dismissProgress();
        }

        /**
         * ページロード開始時の処理. ロードのタイムアウト監視を開始する.
         *
         */
         @Override
         public void onPageStarted(final WebView view, String url, Bitmap favicon){
            // The cache is cleared again on every navigation, not only on the first load.
            view.clearCache(true);  // キャッシュを使わず常にサーバへ問い合わせする

            super.onPageStarted(view, url, favicon);
            // Resetting the flag re-arms both onPageFinished and the timeout for this navigation.
            pageLoaded = false;
            setLoadingWebView(view);

            //timeoutの処理
            Runnable timeout;
            // Any earlier pending timeout is removed before this one is posted, so only the newest
            // navigation is timed. For example, with a start at 0 s and no finish by 60 s, loading
            // stops and the received-error dialog shows; with a finish at 10 s, the Runnable has
            // already been removed.
            timeout = new Runnable() {
                @Override
                public void run() {
                // 60秒経ってもロード完了していなければ
                if (!pageLoaded) {
                    // The stop and the dialog go through a new Handler on the thread running the
                    // timeout, as a separate message.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DisasterLog.logDebug("WebView load timeout");
                            view.stopLoading();
                            // 60秒経っても完了しないときは受信エラー発生
                            showReceivedError();
                        }
                    });
                    // Set at once, before the posted stop runs, so the timeout fires at most once
                    // per navigation and later finish callbacks skip dismissProgress.
                    pageLoaded = true;
                }
                }
            };

            // ロード処理のタイムアウトハンドラ初期化
            cancelTimeout();
            // 60秒後にロード完了したかチェックするメッセージを送信
            timeoutHandler.postDelayed(timeout, 60000);
        }

        /**
         * webView内の画面遷移をオーバライドし、tel,mailtoとWebView内遷移対象外のURLを別途処理する.
         *
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:"+url);
            DisasterLog.logDebug("WebView now url:"+view.getUrl());

            // A null URL is left for the WebView to handle.
            if(url == null) {
                return false;
            }

            // 電話リンク
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if("tel".equals(scheme)) {
                BaseActivity_new activity = (BaseActivity_new)getActivity();
                if (activity != null) {
                    // substring(4) drops the four characters of tel:, so tel:123 gives 123.
                    activity.callPhone((uri.toString()).substring(4));
                }
                return true;
            }
            // メールリンク
            else if("mailto".equals(scheme)) {
                // tel and mailto links are consumed by returning true even without an activity, so
                // they never load in the WebView.
                BaseActivity_new activity = (BaseActivity_new)getActivity();
                if (activity != null) {
                    activity.sendEmailByScheme(uri);
                }
                return true;
            }
            else if(!ValidationUtils.isWebViewTransitionUrl(getContext(), host, url)) {
                // A link that ValidationUtils rejects for the recorded host goes to openInBrowser
                // and is not loaded here.
                openInBrowser(url);
                return true;
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        /**
         * 受信エラーダイアログ表示.
         */
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
            // An error also ends the load, so the loading reference is cleared here.
            clearLoadingWebView();
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The WebViewClient ERROR_ codes are negative, so only those codes show the dialog.
            if (errorCode < 0){
                // エラーダイアログ表示
                CommonDialogFragment commonDialog = new CommonDialogFragment();
                commonDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                showDialog(commonDialog, getActivity().getSupportFragmentManager().findFragmentById(getId()));
            }
        }
    }

    /**
     * 現在ロードしているWebViewを設定.
     *
     */
    private void setLoadingWebView(WebView Loading) {
        // Called on every page start, replacing any earlier reference.
        this.loadingWebView = Loading;
    }

    /**
     * ロード中のWebViewの読み込みを停止する.
     *
     */
    private void stopLoadingWebView() {
        // Does nothing when no load is in progress.
        if (hasLoadingWebView()) {
            this.loadingWebView.stopLoading();
        }
    }

    /**
     * 受信エラーダイアログ表示.
     *
     */
    private void showReceivedError() {
        CommonDialogFragment commonDialog = new CommonDialogFragment();
        commonDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
        // Unlike the other error paths, this targets this fragment directly instead of looking it
        // up by container id.
        showDialog(commonDialog, this);
    }

    /**
     * 端末IDを返す.
     *
     */
    private String getDeviceId() {
        // Reads the DeviceId preference for buildUrl.
        return AppPrefs.getString(getAppContext(), "DeviceId");
    }
}
