/*
 * Shows a settings page in a WebView, loading an https URL built from the device id kept in
 * AppPrefs. SettingsPageClient drives each load: onPageStarted arms a 60-second timeout on handler
 * and records the view in pendingWebView, and onPageFinished or onReceivedError clears that
 * record. The loaded flag decides whether the timeout or the finish callback handles a load. Links
 * go to the activity for tel and mailto, to an external app when ValidationUtils rejects them for
 * the page's host, and otherwise load in place. handleBack either closes the activity or steps
 * back in the WebView history.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

public class DisasterSettingsFragment extends BaseWebFragment
        implements DialogListener
{

    private WebView webView = null;
    /**
     * Set false when a page starts and true by whichever of the timeout or onPageFinished runs
     * first, so only the first of the two acts for each load.
     */
    private boolean loaded = false;
    /**
     * Non-null only between onPageStarted and onPageFinished or onReceivedError; onDestroy uses it
     * to tell whether a load is still running.
     */
    private WebView pendingWebView = null;
    /**
     * The dialog last shown by showDialog, kept so that a new dialog can dismiss it first.
     */
    private BaseDialogFragment errorDialog = null;
    /**
     * Carries the load timeout. new Handler() binds to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Host of the built settings URL, passed to ValidationUtils in shouldOverrideUrlLoading to
     * decide which links stay inside the WebView.
     */
    private String host = null;

    public DisasterSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_select_disaster, container, false);
        webView = (WebView) view.findViewById(R.id.WebView);

        // The URL is built and handed to configureWebView, which starts loading it, and host is
        // then derived from the same string.
        String url = buildAlertUrl();
        configureWebView(webView, url);
        host = Uri.parse(url).getHost();

        setupToolbar();
        
        return view;
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Writes cookies set by the page to persistent storage when the fragment leaves the
        // foreground.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.trackScreen(getActivity().getApplicationContext(), "6_3_1_tsuuchi");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // If a load is still in progress, the timeout is cancelled so it cannot show a dialog for
        // a destroyed fragment, and the WebView stops loading.
        if (hasPendingWebView())
        {
            cancelTimeout();
            stopPendingLoading();
        }
    }

    public int getRequestCode()
    {
        // Fixed request code; getRequestCodeString returns its decimal text, "818".
        return 818;
    }

    public String getRequestCodeString()
    {
        return String.valueOf(getRequestCode());
    }

    @Override
    public final void onDialogCancel(int requestCode)
    {
        DisasterLog.logEnter();
    }

    @Override
    public void onDialogClick(int requestCode, int buttonId, Bundle args)
    {
        // Only a dialog answering with request code 11013 closes the host activity; every other
        // click is ignored.
        if (requestCode == 11013)
        {
            getActivity().finish();
        }
    }

    private void cancelTimeout()
    {
        // Removes messages with what code 0 from handler. onPageStarted calls this before posting
        // a new timeout, and onPageFinished calls it once a load ends.
        handler.removeMessages(0);
    }

    private void setPendingWebView(WebView webView)
    {
        pendingWebView = webView;
    }

    private void setupToolbar() {
        // The cast requires the host activity to be a BaseActivity_new. This runs from
        // onCreateView, so the activity is attached.
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.settings_select_disaster_title);
        activity.setToolbarTitleColor(R.color.white);
        activity.setToolbarBackIcon(R.drawable.white_left);
        activity.setToolbarBackListener(backClickListener);
    }
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Routes the toolbar back arrow through the activity's own back handling.
            getActivity().onBackPressed();
        }
    };

    private void showDialog(BaseDialogFragment dialog, Fragment targetFragment)
    {
        if (errorDialog != null)
        {
            // すでに、他のダイアログが表示されている場合は破棄する。
            errorDialog.dismiss();
        }
        // Only one dialog is tracked at a time. Its target is set with request code 0 and its tag
        // is the dialog type name, so the dialog can report back to targetFragment.
        errorDialog = dialog;
        errorDialog.setTargetFragment(targetFragment, 0);
        errorDialog.show(getActivity().getSupportFragmentManager(), errorDialog.getDialogTypeName());
    }

    /**
     * Stores each JavaScript dialog result on the application, as the base chromeClient does, but
     * without its null checks. These callbacks therefore need an attached activity.
     */
    private final WebChromeClient jsChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsAlert url:" + url);
            SmcPushApplication mobaGTApp = (SmcPushApplication) getActivity().getApplication();
            mobaGTApp.setJsResult(result);

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            DisasterLog.logDebug("WebView onJsConfirm url:" + url);
            SmcPushApplication mobaGTApp = (SmcPushApplication) getActivity().getApplication();
            mobaGTApp.setJsResult(result);

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            DisasterLog.logDebug("WebView onJsPrompt url:" + url);
            SmcPushApplication mobaGTApp = (SmcPushApplication) getActivity().getApplication();
            mobaGTApp.setJsResult(result);

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };

    private void showErrorDialog()
    {
        // WebView読み込み失敗時のダイアログ
        CommonDialogFragment errDialog = new CommonDialogFragment();
        errDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
        // Targets this fragment directly, whereas onReceivedError looks the target up through the
        // fragment manager.
        showDialog(errDialog, this);
    }


    private void stopPendingLoading()
    {
        if (pendingWebView != null)
        {
            pendingWebView.stopLoading();
        }
    }

    private void configureWebView(WebView webView, String url)
    {
        // Passing true also deletes disk-cached files, so the page is fetched fresh. Both clients
        // are installed before loadUrl so the first page's callbacks reach them.
        webView.clearCache(true);

        // JavaScriptを有効化する
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new SettingsPageClient());
        webView.setWebChromeClient(jsChromeClient);
        webView.loadUrl(url);
    }

    private void clearPendingWebView()
    {
        pendingWebView = null;
    }


    private String buildAlertUrl()
    {
        final String DEVICE_ID = "DEVICE_ID";

        String deviceId = getDeviceId();

        // Joins the https scheme, a fixed authority and path, and the device id as the DEVICE_ID
        // query parameter; Uri.Builder percent-encodes that value.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("alerts.insurance.example")
                .path("/setting/alert/")
                .appendQueryParameter(DEVICE_ID, deviceId)
                .build();

        return uri.toString();
    }

    private String getDeviceId()
    {
        // Reads the DeviceId string saved in AppPrefs; this needs an attached activity.
        return AppPrefs.getString(getActivity().getApplicationContext(), "DeviceId");
    }

    private boolean shouldFinishOnBack()
    {
        // With no history there is nothing to go back to, so back closes the activity. With
        // history, back still closes it when ValidationUtils judges the current page a settings
        // URL. Example: from the settings page the user opens a linked subpage; back on the
        // subpage goes back, and back on the settings page finishes.
        if (!webView.canGoBack())
        {
            return true;
        }

        return isSettingsUrl();
    }

    private boolean isSettingsUrl()
    {
        String currentUrl = webView.getUrl();
        return ValidationUtils.isSettingsUrl(currentUrl);
    }

    private boolean hasPendingWebView()
    {
        return pendingWebView != null;
    }


    private class SettingsPageClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Clears the cache again, disk files included, at each page start, in addition to the
            // clear in configureWebView.
            view.clearCache(true);
            super.onPageStarted(view, url, favicon);
            // Resets the flag and records the view for this new load before the timeout is armed.
            loaded = false;
            setPendingWebView(view);

            /*タイムアウトの実装*/
            //タイムアウトが発生した場合の処理
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //ページの読み込みが完了しているかを確認
                    if (!loaded) {
                        //UIスレッドを確保

                        Handler handler = new Handler();
                        // The stop and the error dialog are posted to a Handler on the thread
                        // running the timeout. loaded is set at once, so a later onPageFinished
                        // for this load returns early.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DisasterLog.logDebug("WebView load timeout");
                                //ローディングのストップ
                                view.stopLoading();
                                //タイムアウト時のエラーメッセージを出力
                                showErrorDialog();
                            }
                        });

                        loaded = true;
                    }
                }
            };
            // Cancels the previous load's timeout so only one is pending; 60000L ms is 60 seconds
            // from this page start. Example: a page that starts at 0 s and has not finished by 60
            // s is stopped, and the error dialog shows.
            cancelTimeout();
            handler.postDelayed(runnable, 60000L);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Runs after both a normal finish and a timeout: the view is no longer pending, and
            // the timeout is cancelled before loaded is checked.
            clearPendingWebView();
            DisasterLog.logDebug("WebView onPageFinished url:" + url);
            cancelTimeout();
            if (loaded) {
                // 既に処理済みの場合何もしない
                return;
            }
            loaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            clearPendingWebView();
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only negative codes, the WebViewClient ERROR_* values, show the dialog. Its target
            // is whatever fragment the manager finds under this fragment's id.
            if (errorCode < 0) {
                CommonDialogFragment errDialog = new CommonDialogFragment();
                errDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                Fragment targetFragment = manager.findFragmentById(getId());
                showDialog(errDialog, targetFragment);
            }
        }

        // tel and mailto go to the activity; URLs the web view may not show open in the browser.
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String uri) {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + uri);
            DisasterLog.logDebug("WebView now url:" + view.getUrl());

            // A null URL is left to the WebView by returning false.
            if (uri == null)
            {
                return false;
            }

            Uri parse = Uri.parse(uri);
            String scheme = parse.getScheme();
            if ("tel".equals(scheme))
            {
                BaseActivity_new activity = (BaseActivity_new) getActivity();
                if (activity != null)
                {
                    // substring(4) drops the four-character "tel:" prefix, so tel:123 becomes 123.
                    // true is returned even when the fragment is detached, so the WebView never
                    // loads a tel link.
                    activity.callPhone(parse.toString().substring(4));
                }
                return true;
            }
            else if ("mailto".equals(scheme))
            {
                BaseActivity_new activity = (BaseActivity_new) getActivity();
                if (activity != null)
                {
                    // The whole mailto Uri is passed on, including its query part.
                    activity.sendEmailByScheme(parse);
                }
                return true;
            }

            // Any other URL that ValidationUtils does not accept as a transition for this page's
            // host opens externally and is blocked here. Accepted URLs return false and load in
            // the WebView.
            final boolean openInBrowser = !ValidationUtils.isWebViewTransitionUrl(getContext(), host, uri);
            if (openInBrowser)
            {
                openInBrowser(uri);
                return true;
            }
            return false;
        }
    }


    public void handleBack()
    {
        // Either finishes the host activity or moves one step back in the WebView history,
        // depending on shouldFinishOnBack.
        if (shouldFinishOnBack())
        {
            getActivity().finish();
        }
        else
        {
            webView.goBack();
        }
    }


}
