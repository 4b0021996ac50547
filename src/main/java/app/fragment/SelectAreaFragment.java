/*
 * Hosts the area settings web page in a WebView. onCreateView builds an https URL carrying the
 * stored device id, configures the WebView with JavaScript, a custom WebViewClient and a
 * WebChromeClient, starts the load and records the URL's host. The client runs a 60 second load
 * timeout: onPageStarted arms it on the fragment's handler, onPageFinished cancels it, and the
 * shared loadHandled flag lets the timeout act only if the page has not finished first. Errors and
 * timeouts show a common error dialog, links the validator rejects for the recorded host go to
 * openInBrowser, and tel and mailto links go to the host activity.
 */
package app.fragment;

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

import app.analytics.Analytics;

import app.callbacks.DialogListener;

import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;

import app.prefs.AppPrefs;

import app.util.DisasterLog;
import app.util.ValidationUtils;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.BaseActivity_new;

/**
 * ｍｙ地域設定のWebViewを表示するフラグメント
 */
public class SelectAreaFragment extends BaseWebFragment implements DialogListener {
    /**
     * The WebView from the inflated layout; handleBack and shouldFinishOnBack use it, so they need
     * the view to have been created.
     */
    private WebView webView = null;
    /**
     * Reset to false when a page starts and set to true once either onPageFinished or the timeout
     * handles that load; the timeout checks it before acting.
     */
    private boolean loadHandled = false;
    /**
     * Non-null only while a load is in flight: set in onPageStarted and cleared on finish or
     * error; onDestroy uses it to decide whether to stop loading.
     */
    private WebView currentWebView = null;
    /**
     * The dialog shown last; showDialog dismisses it before showing the next one.
     */
    private BaseDialogFragment dialog = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; the load timeout is posted
     * here.
     */
    private Handler handler = new Handler();
    /**
     * Host of the initial URL, passed to ValidationUtils.isWebViewTransitionUrl to decide which
     * links stay in the WebView.
     */
    private String host = null;
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override // android.webkit.WebChromeClient
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            DisasterLog.logDebug("WebView onJsAlert url:" + url);
            ((SmcPushApplication) SelectAreaFragment.this.getActivity().getApplication()).setJsResult(jsResult);
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override // android.webkit.WebChromeClient
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            // Same handoff of the result to the application object for confirm dialogs.
            DisasterLog.logDebug("WebView onJsConfirm url:" + url);
            ((SmcPushApplication) SelectAreaFragment.this.getActivity().getApplication()).setJsResult(jsResult);
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override // android.webkit.WebChromeClient
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            DisasterLog.logDebug("WebView onJsPrompt url:" + url);
            ((SmcPushApplication) SelectAreaFragment.this.getActivity().getApplication()).setJsResult(jsPromptResult);
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }
    };

    /**
     * WebViewのコンテンツが読み込み完了したときなどに処理を行う
     */
    private class SelectAreaWebViewClient extends WebViewClient {
        private SelectAreaWebViewClient() {
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            // The current WebView reference is dropped and the timeout cancelled before the
            // loadHandled check, so both happen even when the timeout has already fired.
            SelectAreaFragment.this.clearCurrentWebView();
            DisasterLog.logDebug("WebView onPageFinished url:" + url);
            SelectAreaFragment.this.cancelPendingTimeout();
            // If the timeout already marked this load as handled, the finish is ignored; otherwise
            // the load is marked here, so a later finish call for the same load is ignored too.
            if (SelectAreaFragment.this.loadHandled) {
                return;
            }
            SelectAreaFragment.this.loadHandled = true;
            super.onPageFinished(webView, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Clears the cache, disk files included, at the start of every page load, not only the
            // first.
            webView.clearCache(true);
            super.onPageStarted(webView, url, bitmap);
            // Resets the flag so the new load gets its own timeout decision.
            SelectAreaFragment.this.loadHandled = false;
            SelectAreaFragment.this.setCurrentWebView(webView);
            final Runnable runnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (SelectAreaFragment.this.loadHandled) {
                        return;
                    }
                    // The stop and error work is posted again on a new Handler for the current
                    // looper, while loadHandled is set right away, so a page that finishes in
                    // between is already ignored.
                    new Handler().post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            DisasterLog.logDebug("WebView load timeout");
                            // Stops the WebView that was passed to onPageStarted, then shows the
                            // common web error dialog targeting this fragment.
                            webView.stopLoading();
                            SelectAreaFragment.this.showWebError();
                        }
                    });
                    SelectAreaFragment.this.loadHandled = true;
                }
            };
            // Any earlier pending timeout is cancelled before scheduling, so only the latest page
            // start is timed; 60000 ms is 60 seconds.
            SelectAreaFragment.this.cancelPendingTimeout();
            SelectAreaFragment.this.handler.postDelayed(runnable, 60000L);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            SelectAreaFragment.this.clearCurrentWebView();
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // WebViewClient's ERROR_ codes are negative, so this check admits them; the dialog's
            // target is the fragment registered under this fragment's id in the activity's support
            // fragment manager.
            if (errorCode < 0) {
                CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
                commonDialogFragment.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                SelectAreaFragment selectAreaFragment = SelectAreaFragment.this;
                selectAreaFragment.showDialog(commonDialogFragment, selectAreaFragment.getActivity().getSupportFragmentManager().findFragmentById(SelectAreaFragment.this.getId()));
            }
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + url);
            DisasterLog.logDebug("WebView now url:" + webView.getUrl());
            // A null URL returns false and leaves loading to the WebView.
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("tel".equals(scheme)) {
                BaseActivity_new activity = (BaseActivity_new) SelectAreaFragment.this.getActivity();
                if (activity != null) {
                    // substring(4) drops the four characters of the tel: prefix, so tel:0312345678
                    // becomes 0312345678; the link is consumed even when no activity is attached.
                    activity.callPhone(uri.toString().substring(4));
                }
                return true;
            }
            if ("mailto".equals(scheme)) {
                BaseActivity_new activity = (BaseActivity_new) SelectAreaFragment.this.getActivity();
                if (activity != null) {
                    activity.sendEmailByScheme(uri);
                }
                return true;
            }
            // URLs that ValidationUtils.isWebViewTransitionUrl accepts for the recorded host load
            // inside the WebView; every other URL is opened through openInBrowser and consumed.
            if (ValidationUtils.isWebViewTransitionUrl(SelectAreaFragment.this.getContext(), SelectAreaFragment.this.host, url)) {
                return false;
            }
            SelectAreaFragment.this.openInBrowser(url);
            return true;
        }
    }

    /**
     * タイムアウト待機処理をキャンセルする
     */
    private void cancelPendingTimeout() {
        // Removes queued messages with code 0; runnables posted with postDelayed are queued with
        // that code, so a pending timeout is dropped.
        this.handler.removeMessages(0);
    }

    /**
     * 読み込み中のWebViewの参照を外す
     */
    private void clearCurrentWebView() {
        this.currentWebView = null;
    }

    private String getDeviceId() {
        return AppPrefs.getString(getActivity().getApplicationContext(), "DeviceId");
    }

    private boolean hasCurrentWebView() {
        return this.currentWebView != null;
    }

    /**
     * My地域設定画面のURLを作成する
     */
    private String buildLocationUrl() {
        // Uri.Builder encodes the device id as the DEVICE_ID query parameter of a fixed https
        // address.
        return new Uri.Builder().scheme("https").authority("alerts.insurance.example").path("/setting/location/").appendQueryParameter("DEVICE_ID", getDeviceId()).build().toString();
    }

    /**
     * WebViewを設定してURLを読み込む
     */
    private void configureWebView(WebView webView, String url) {
        // The clients are installed before loadUrl, so the first page's start and finish already
        // reach SelectAreaWebViewClient.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SelectAreaWebViewClient());
        webView.setWebChromeClient(this.chromeClient);
        webView.loadUrl(url);
    }

    /**
     * 戻るがタップされたときの処理をする
     */
    public void handleBack() {
        // Finishes the activity when the WebView has no history or shows a settings URL; otherwise
        // it steps back one page.
        if (shouldFinishOnBack()) {
            getActivity().finish();
        } else {
            this.webView.goBack();
        }
    }

    /**
     * アクティビティに表示するツールバーに設定する
     */
    private void setupToolbar() {
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.settings_select_area_title);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(this.backClickListener);
    }

    /**
     * ダイアログを表示する（表示中のダイアログは閉じる）
     */
    private void showDialog(BaseDialogFragment baseDialogFragment, Fragment fragment) {
        BaseDialogFragment previousDialog = this.dialog;
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        this.dialog = baseDialogFragment;
        // setTargetFragment lets the dialog report back to the given fragment; the dialog's type
        // name is used as its tag.
        baseDialogFragment.setTargetFragment(fragment, 0);
        baseDialogFragment.show(getActivity().getSupportFragmentManager(), this.dialog.getDialogTypeName());
    }

    /**
     * WebViewでエラーの場合に、共通エラーダイアログを表示する
     */
    private void showWebError() {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
        showDialog(commonDialogFragment, this);
    }

    private boolean shouldFinishOnBack() {
        // With no back history the activity closes; with history, ValidationUtils.isSettingsUrl
        // applied to the current URL decides.
        if (!this.webView.canGoBack()) {
            return true;
        }
        return ValidationUtils.isSettingsUrl(this.webView.getUrl());
    }

    /**
     * WebViewのロードを中止する
     */
    private void stopCurrentLoading() {
        WebView webView = this.currentWebView;
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Fixed screen id; getScreenIdString returns it as the string 819.
     */
    public int getScreenId() {
        return 819;
    }

    public String getScreenIdString() {
        return String.valueOf(getScreenId());
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getView();
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_settings_select_area, viewGroup, false);
        this.webView = (WebView) view.findViewById(R.id.WebView);
        String url = buildLocationUrl();
        configureWebView(this.webView, url);
        // The host is taken from the same URL that was just loaded and is used for the link checks
        // in shouldOverrideUrlLoading.
        this.host = Uri.parse(url).getHost();
        setupToolbar();
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // Only acts while a load is in flight: the timeout is cancelled first so it cannot fire
        // after the WebView is stopped.
        if (hasCurrentWebView()) {
            cancelPendingTimeout();
            stopCurrentLoading();
        }
    }

    @Override // app.callbacks.DialogListener
    public final void onDialogCancel(int dialogId) {
        DisasterLog.logEnter();
    }

    @Override // app.callbacks.DialogListener
    public void onDialogClick(int dialogId, int which, Bundle bundle) {
        // Only dialog id 11013 finishes the activity; clicks from any other dialog are ignored.
        if (dialogId == 11013) {
            getActivity().finish();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Writes the WebView cookie store to persistent storage each time the fragment pauses.
        CookieManager.getInstance().flush();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // The screen is reported on every resume.
        Analytics.trackScreen(getActivity().getApplicationContext(), "6_3_2_chiiki");
    }

    /**
     * 読み込み中のWebViewを保持する
     *
     * @param webView WebView
     */
    private void setCurrentWebView(WebView webView) {
        this.currentWebView = webView;
    }

    /**
     * ツールバーの戻るアイコンに対するクリックリスナー
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            SelectAreaFragment.this.getActivity().onBackPressed();
        }
    };
}
