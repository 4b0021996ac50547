/*
 * Loads a single URL into the layout's WebView, with JavaScript on and the cache cleared, and
 * turns WebView events into overridable hooks. The URL comes from the fragment arguments under
 * KEY_URL. onCreateView inflates the view, reads the URL and then calls loadWebView, which
 * installs the two client fields before loading. Page start, page finish and load errors reach
 * onPageLoadStarted, onPageLoaded and onLoadError, and every link navigation is first offered to
 * shouldOverrideUrl. Subclasses change behavior only by overriding these hooks, which by default
 * do nothing or let the WebView load.
 */
package app.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.DisasterLog;

import elveto.activity.R;

/**
 * 共通の画面Fragment Base
 */
public class BaseWebViewFragment extends BaseWebFragment {
    /** URL */
    private String url = null;

    /**
     * ロード処理.
     * @param webView ビュー
     */
    private void loadWebView(WebView webView) {
        // Runs once per onCreateView, after url has been read; url is still null here when there
        // are no arguments or no KEY_URL entry. Clearing the cache with true also drops disk
        // files, so each view creation fetches fresh content. The clients must be set before
        // loadUrl so the first page's callbacks reach the hooks.
        DisasterLog.logDebugWithTag("BaseWebViewFragment", "request url [" + url + "]");
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    /**
     * ページがロード完了した時の処理.
     * @param view ビュー
     * @param url url
     */
    protected void onPageLoaded(WebView view, String url) { }

    /**
     * ページのロード開始処理.
     * @param webView ウェブビュー
     * @param url url
     * @param favicon アイコン
     */
    protected void onPageLoadStarted(WebView webView, String url, Bitmap favicon) { }

    /**
     * ページロード中のエラーハンドリング.
     */
    protected void onLoadError() { }

    /**
     * URLの上書き処理.
     * @param webView ウェブビュー
     * @param url URL
     * @return true : overidden false : not overridden
     */
    protected boolean shouldOverrideUrl(WebView webView, Uri url) {
        // The default keeps every navigation inside the WebView; returning true from an override
        // stops the WebView from loading the link.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_webview_new, container, false);
        // Read on every view creation, so a recreated view reloads the same URL from the
        // arguments.
        if (getArguments() != null) {
            url = getArguments().getString("KEY_URL", null);
        }
        WebView webView = rootView.findViewById(R.id.webview);
        loadWebView(webView);
        return rootView;
    }

    /** ウェブビュークライアント */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoaded(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onPageLoadStarted(view, url, favicon);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DisasterLog.logDebug("onReceivedError : error code[" + errorCode + "]");
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Runs after the default handling, so subclasses see the error once the WebView has
            // processed it.
            onLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DisasterLog.logDebug("onReceivedError(Target->M) : error code[" + error.getErrorCode() + "]");
            super.onReceivedError(view, request, error);
            onLoadError();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            DisasterLog.logDebug("shouldOverrideUrlLoading(Target->N) : " + uri.toString());

            // A true result from the hook consumes the navigation; otherwise the default
            // WebViewClient decision applies.
            if (BaseWebViewFragment.this.shouldOverrideUrl(view, uri)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DisasterLog.logDebug("shouldOverrideUrlLoading : " + url);

            // This callback path gets a string, so it is parsed into a Uri to feed the same hook
            // that the request-based overload uses.
            Uri uri = Uri.parse(url);
            if (BaseWebViewFragment.this.shouldOverrideUrl(view, uri)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /** WebChromeクライアント */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        // Each JavaScript dialog handler only defers to the default WebChromeClient behavior.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };
}
