/*
 * Shows an information page in a WebView, with the URL and the toolbar title resource taken from
 * the arguments, and decides per link whether to stay in the WebView, hand off to the activity for
 * phone or mail, or open an external browser. Each lifecycle callback records itself as a bit in
 * state, and showDialog reads the save-state bit so no dialog is shown once instance state has
 * been saved. A page start arms a 60-second timeout on the shared handler. A finish or destroy
 * cancels it, and an expiry stops loading and shows the error dialog. The webView field holds a
 * page only while it is still loading, which lets onDestroy stop it.
 */
package app.fragment;

import android.content.Context;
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

import app.callbacks.DialogListener;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import java.util.HashSet;
import java.util.Set;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * 情報Fragment.
 */
public class InformationFragment extends BaseWebFragment implements DialogListener {
    /****************************************************************************************
     * フィールド
     ***************************************************************************************/

    /** Fragment の状態 */
    private int state;
    /** ページの読み込み完了フラグ */
    private boolean pageLoaded;
    /** ハンドラ */
    private Handler handler;
    /** エラーダイアログ */
    private CommonDialogFragment errorDialog;
    /** ダイアログ */
    private BaseDialogFragment dialog;
    /** WebView */
    private WebView webView;
    /** タイトル */
    private int informationTitle;
    /** 表示URLのホスト */
    private String host;

    /****************************************************************************************
     * コンストラクタ・ファクトリメソッド
     ***************************************************************************************/

    /**
     * 情報Fragmentのインスタンス作成.
     */
    public InformationFragment() {
        // A Handler created with no looper argument binds to the thread building the fragment, and
        // the timeout runnables run on that thread.
        state = 0;
        pageLoaded = false;
        handler = new Handler();
        errorDialog = null;
        dialog = null;
        webView = null;
        informationTitle = -1;
        host = null;
    }

    /****************************************************************************************
     * オーバーライド
     ***************************************************************************************/

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // OR keeps the bits set by the earlier callbacks, e.g. 0x001A after onViewCreated becomes
        // 0x003A.
        state |= 0x0020;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Plain assignment rather than OR restarts the bit record at each attach. informationTitle
        // becomes -1 without arguments, and 0 when the bundle lacks the key, since Bundle.getInt
        // defaults to 0.
        state = 0x0002;
        informationTitle = getIntArgument("InformationTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mask keeps only the attach-level bits and drops everything left from a previous
        // view, e.g. 0x7FFA & 0x0003 = 0x0002, then adding 0x0008 gives 0x000A.
        state &= 0x0003;
        state |= 0x0008;

        View rootView = inflater.inflate(R.layout.fragment_common_webview, container, false);
        // May be null when no arguments are set; host is parsed from it and later scopes which
        // links stay in the WebView.
        String uri = getStringArgument("InformationURL");
        // This local shadows the field, so the webView field is only filled once onPageStarted
        // fires.
        WebView webView = rootView.findViewById(R.id.WebView);
        loadUrl(webView, uri);
        this.host = Uri.parse(uri).getHost();

        // Casts the host to BaseActivity_new, so the fragment relies on being placed in that
        // activity type.
        setupToolbar();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only a page that is still loading, because the finish and error callbacks clear
        // the field.
        state |= 0x8000;
        if (hasWebView()) {
            cancelTimeout();
            stopWebView();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        state |= 0x4000;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        state |= 0x10000;
    }

    @Override
    public final void onDialogCancel(int dialogType) {
    }

    @Override
    public void onDialogClick(int dialogType, int buttonType, Bundle param) {
        // Dialog type 11013 navigates back; any other type is ignored.
        if (dialogType == 11013) {
            getActivity().onBackPressed();
            return;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        state |= 0x0800;

        // Persists the in-memory cookies to storage each time the fragment pauses.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Leaves only bits below 0x0080, clearing the save-state bit so showDialog works again,
        // e.g. 0x00BA & 0x007F = 0x003A, then adding 0x0100 gives 0x013A.
        state &= 0x007f;
        state |= 0x0100;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        state |= 0x1000;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Clears the save-state bit 0x1000 along with every bit from start onward, e.g. 0x3A3A &
        // 0x003F = 0x003A, then 0x0080 is added.
        state &= 0x003f;
        state |= 0x0080;
    }

    @Override
    public final void onStop() {
        super.onStop();

        state |= 0x2000;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        state |= 0x0010;
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        state |= 0x0040;
    }

    /****************************************************************************************
     * オブザーバ
     ***************************************************************************************/

    /**
     * ウェブビュークライアント<br>
     * <br>
     *  【電話】「tel:」のリンクはActivityの電話処理に渡す
     *  【メール】「mailto:」のリンクはActivityのメール処理に渡す
     *  【URL】本文のURLドメインで遷移できるURLはWebView上に遷移させ、それ以外は外部で開く
     */
    private class InformationWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // On every finish, even a repeated one, the webView reference and the timeout are
            // dropped first. The pageLoaded guard then lets super run only on the first finish
            // after a start, and not at all once the timeout has fired.
            clearWebView();

            DisasterLog.logDebug("WebView onPageFinished url:" + url);
            cancelTimeout();
            if (pageLoaded) {
                return;
            }
            pageLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every navigation start clears the cache, resets pageLoaded and stores the view so
            // that onDestroy can stop it.
            view.clearCache(true);
            super.onPageStarted(view, url, favicon);
            pageLoaded = false;
            setWebView(view);

            final WebView targetWebView = view;
            Runnable runnable = new Runnable()  {
                @Override
                public void run() {
                    // Checked 60 seconds later. The stop and the error dialog are posted to a
                    // fresh handler on the same thread, and pageLoaded is set right away so a late
                    // onPageFinished skips its super call.
                    if (!pageLoaded) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                DisasterLog.logDebug("WebView load timeout");
                                targetWebView.stopLoading();
                                showLoadError();
                            }
                        });
                        pageLoaded = true;
                    }
                }
            };
            // Posted runnables carry message code 0, so this drops any pending timeout and a new
            // start replaces it rather than adding a second.
            cancelTimeout();
            handler.postDelayed(runnable, 60 * 1000);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            clearWebView();

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Negative codes are the WebViewClient ERROR_ constants. The dialog targets whatever
            // fragment the activity's manager holds under this fragment's id.
            if (errorCode < 0) {
                CommonDialogFragment dialog = new CommonDialogFragment();
                dialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                showDialog(dialog, getActivity().getSupportFragmentManager().findFragmentById(InformationFragment.this.getId()));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + url);
            DisasterLog.logDebug("WebView now url:" + view.getUrl());

            // Returning false lets the WebView load the link itself.
            if (url == null) {
                return false;
            }

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if ("tel".equals(scheme)) {
                // With no activity attached, the link is still consumed, so the WebView never
                // loads a tel: or mailto: URL.
                BaseActivity_new activity = (BaseActivity_new)getActivity();
                if (activity == null) {
                    return true;
                }
                // Drops the four characters of the tel: prefix, e.g. tel:123 gives 123.
                String phoneNumber = uri.toString().substring(4);
                activity.callPhone(phoneNumber);
                return true;
            }

            if ("mailto".equals(scheme)) {
                BaseActivity_new activity = (BaseActivity_new)getActivity();
                if (activity == null) {
                    return true;
                }
                activity.sendEmailByScheme(uri);
                return true;
            }

            // && binds tighter than ||. Any PDF URL therefore opens outside, while other URLs do
            // so only on the terms-of-use or privacy-policy screen and only when isOuterBrowserUrl
            // accepts them.
            if (ValidationUtils.isPdfUrl(url)
                    || (informationTitle == R.string.information_title_terms_of_use
                            || informationTitle == R.string.information_title_privacy_policy)
                    && ValidationUtils.isOuterBrowserUrl(getContext(), url)) {

                openInBrowser(url);
                return true;
            }

            // On the privacy-policy screen, links matching the cookie-guideline pattern also open
            // outside; the string is a regular expression, hence the escaped dots.
            if (informationTitle == R.string.information_title_privacy_policy) {
                Set<String> targetUrls = new HashSet<>();
                targetUrls.add("https://www\\.insurance-company\\.example/guideline/cookie/.*");
                if (ValidationUtils.matchesAnyDomain(getContext(), url, targetUrls)) {
                    openInBrowser(url);
                    return true;
                }
            }

            // Remaining links stay in the WebView only when isWebViewTransitionUrl accepts them
            // for the page's host; all others go to the browser.
            if (ValidationUtils.isWebViewTransitionUrl(getContext(), host, url)) {
                return false;
            }

            openInBrowser(url);

            return true;
        }
    }

    /**
     * 戻るボタン
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar back icon behaves like the system back key.
            getActivity().onBackPressed();
        }
    };

    /****************************************************************************************
     * メソッド
     ***************************************************************************************/

    /**
     * WebViewを設定.
     */
    private void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * ツールバーの設定.
     */
    private void setupToolbar() {
        BaseActivity_new activity = (BaseActivity_new)getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(informationTitle);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(backClickListener);
    }

    /**
     * ダイアログを表示.
     *
     * @param dialog ダイアログ
     * @param dialogFragment ダイアログの対象Fragment
     */
    private void showDialog(BaseDialogFragment dialog, Fragment dialogFragment) {
        // Skipped while the save-state bit 0x1000 is set, until onStart or onResume clears it,
        // because show commits a fragment transaction and a commit after state save throws. Any
        // earlier dialog is dismissed, so only one is tracked.
        if ((state & 0x1000) == 0x1000) {
            return;
        }

        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        this.dialog = dialog;

        dialog.setTargetFragment(dialogFragment, 0);
        dialog.show(getActivity().getSupportFragmentManager(), dialog.getDialogTypeName());
    }

    /**
     * エラーダイアログを表示.
     */
    private void showLoadError() {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
        showDialog(dialog, this);
    }

    /**
     * WebViewの動作を停止.
     */
    private void stopWebView() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * URLをロード.
     * @param webView WebView
     * @param url URL
     */
    private void loadUrl(WebView webView, String url) {
        // Clients are installed before loadUrl so the first page start already arms the timeout
        // and routes links.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InformationWebViewClient());
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    /**
     * WebViewをClear.
     */
    private void clearWebView() {
        webView = null;
    }

    /**
     * int型引数を取得.
     * @param key キー
     * @return value 値
     */
    private int getIntArgument(String key) {
        if (!hasArguments()) {
            return -1;
        }

        Bundle arguments = getArguments();
        return arguments.getInt(key);
    }

    /**
     * String型引数を取得.
     * @param key キー
     * @return value 値
     */
    private String getStringArgument(String key) {
        if (!hasArguments()) {
            return null;
        }

        Bundle arguments = getArguments();
        return arguments.getString(key);
    }

    /**
     * 引数が設定されているかどうか.
     * @return true: あり, false: なし
     */
    private boolean hasArguments() {
        return getArguments() != null;
    }

    /**
     * WebViewが設定されているかどうか.
     * @return true: あり, false: なし
     */
    private boolean hasWebView() {
        return webView != null;
    }


    /**
     * ハンドラー(timeout)を破棄.
     */
    private void cancelTimeout() {
        // Also called from onPageFinished and onDestroy, so no timeout fires for a page that
        // finished or a fragment that is gone.
        handler.removeMessages(0);
    }

    /**
     * WebViewChromeClient
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Each JavaScript dialog result is handed to the application object before the default
            // handling, which relies on the fragment still being attached to an activity.
            DisasterLog.logDebug("WebView onJsAlert url:" + url);
            ((SmcPushApplication) getActivity().getApplication()).setJsResult(result);
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsConfirm url:" + url);
            ((SmcPushApplication) getActivity().getApplication()).setJsResult(result);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DisasterLog.logDebug("WebView onJsPrompt url:" + url);
            ((SmcPushApplication) getActivity().getApplication()).setJsResult(result);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };
}
