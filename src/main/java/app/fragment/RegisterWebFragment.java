/*
 * Shows a registration page in a WebView, loading the URL passed in the "Url" argument, and turns
 * the page's mobagtmypage register links into RegistrationListener callbacks. pageClient routes
 * each navigation. tel and mailto go to the activity, register links with a known status notify
 * the listener, URLs that isExternalUrl flags open in an external app, and the rest load in place.
 * Its PageClient base adds a 60-second load timeout, a loaded flag and an error dialog, with
 * webView marking a load in progress. The state bit mask records lifecycle steps, and its save bit
 * stops showDialog from committing a dialog after the instance state has been saved.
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
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;
import app.callbacks.RegistrationListener;
import app.device.ParcelableText;
import app.dialog.BaseDialogFragment;
import app.dialog.CommonDialogFragment;
import app.dialog.DialogType;
import app.util.DisasterLog;

import elveto.activity.R;
import elveto.activity.controller.SmcPushApplication;
import elveto.activity.ui.activity.BaseActivity_new;

public class RegisterWebFragment extends BaseWebFragment {

    private int titleResId = -1;
    private String url = null;

    /**
     * False from page start until the timeout or onPageFinished takes the load; whichever comes
     * first sets it true, and the other then does nothing.
     */
    private boolean loaded = false;
    /**
     * Holds the WebView only while a load is running: set in onPageStarted and cleared in
     * onPageFinished and onReceivedError.
     */
    private WebView webView = null;
    /**
     * Bit set of lifecycle steps reached: 0x04 onCreate, 0x08 onCreateView, 0x10 onViewCreated,
     * 0x20 onActivityCreated, 0x40 onViewStateRestored. showDialog shows nothing while bit 0x1000
     * is set, from onSaveInstanceState until onResume.
     */
    private int state = 0;
    /**
     * The dialog last shown by showDialog, dismissed before another one replaces it.
     */
    private BaseDialogFragment errorDialog = null;
    private Handler handler = new Handler();
    /**
     * Receives register callbacks once setRegisterListener sets it; while it is null,
     * notifications are dropped.
     */
    private RegistrationListener listener = null;

    /**
     * Adds URL routing on top of PageClient. Any exception inside is logged, and the URL then
     * falls to the default handling.
     */
    private PageClient pageClient = new PageClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri)
        {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + uri);
            DisasterLog.logDebug("WebView now url:" + view.getUrl());

            if (uri == null)
            {
                return false;
            }

            try
            {
                Uri parse = Uri.parse(uri);
                String scheme = parse.getScheme();
                if ("tel".equals(scheme))
                {
                    BaseActivity_new activity = (BaseActivity_new) getActivity();
                    if (activity != null)
                    {
                        activity.callPhone(parse.toString().substring(4));
                    }
                    return true;
                }
                else if ("mailto".equals(scheme))
                {
                    BaseActivity_new activity = (BaseActivity_new) getActivity();
                    if (activity != null)
                    {
                        activity.sendEmailByScheme(parse);
                    }
                    return true;
                }
                else if ("mobagtmypage".equals(scheme))
                {
                    // Only register links with status next or complete are consumed here. Any
                    // other mobagtmypage URL falls through to the external check, and because it
                    // lacks the portal prefix, isExternalUrl sends it to the browser.
                    if (handleRegisterUri(view, parse))
                    {
                        return true;
                    }
                }

                if (isExternalUrl(uri))
                {
                    openInBrowser(uri);
                    return true;
                }
            }
            catch (Exception e)
            {
                DisasterLog.logError(e.getMessage());
            }

            // Reached for URLs that stay in the WebView and after an exception. PageClient's
            // override returns false, so the WebView loads the URL.
            return super.shouldOverrideUrlLoading(view, uri);
        }
    };

    public RegisterWebFragment()
    {
        // Required empty public constructor
    }

    public void setRegisterListener(RegistrationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        state = state | 0x20;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach (Context context)
    {
        super.onAttach(context);

        titleResId = R.string.register_user_info_title;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        state = state | 0x04;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A non-null webView means a load was still in progress, so the timeout is cancelled and
        // loading stopped before the fragment goes away.
        if (hasWebView())
        {
            cancelTimeout();
            /*ローディングのストップ*/
            stopWebLoading();
        }
    }

    @Override
    public void onDestroyView()
    {
        View view = getView();
        if (view != null)
        {
            // Detaches jsChromeClient before the view is torn down, because its callbacks call
            // getActivity() and would fail once no activity is attached.
            WebView web = (WebView) view.findViewById(R.id.webview);
            web.setWebChromeClient(null);
        }
        super.onDestroyView();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // & binds tighter than |, so this keeps only bits 0x01 and 0x02 and adds 0x08, dropping
        // every other bit including 0x1000. Example: 0x1004 becomes 0x08.
        state = state & 0x03 | 0x08;
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_common_webview_new, container, false);

        // getArgument returns null when there is no arguments bundle or no Url entry.
        url = getArgument("Url");

        WebView exampleWebview = (WebView) view.findViewById(R.id.webview);

        // The WebView is configured and starts loading before the view is returned.
        configureWebView(exampleWebview, url, pageClient);
        setupToolbar();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the save bit after super, so dialogs can be shown again; for example, 0x1078
        // becomes 0x78.
        state = state & ~0x1000;

        Analytics.trackScreen(getAppContext(), "7_5_new_user");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Set before super saves the state. From now until onResume or a new onCreateView,
        // showDialog returns without showing anything.
        state = state | 0x1000;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        state = state | 0x10;

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState)
    {
        state = state | 0x40;

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Base client for the timeout and error handling. Its own shouldOverrideUrlLoading only logs
     * and lets every URL load.
     */
    class PageClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri)
        {
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + uri);
            DisasterLog.logDebug("WebView now url:" + view.getUrl());
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.clearCache(true);
            super.onPageStarted(view, url, favicon);
            // Resets the flag and records the view as loading. The timeout below then gives
            // onPageFinished 60000 ms (60 s) to arrive.
            loaded = false;
            setWebView(view);

            /*タイムアウトの実装*/
            //タイムアウトが発生した場合の処理

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    //ページの読み込みが完了しているかを確認
                    if (!loaded) {
                        //UIスレッドを確保

                        Handler handler = new Handler();
                        // The stop and the dialog are posted to a Handler on the thread running
                        // the timeout. loaded is set right away, so a late onPageFinished does
                        // nothing.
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
            // Only one timeout is pending at a time, because the previous page's timeout is
            // cancelled first.
            cancelTimeout();
            handler.postDelayed(runnable, 60000L);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading marker and cancels the timeout on every finish, even one that
            // arrives after the timeout has already fired.
            clearWebView();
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
        public void onReceivedError(WebView view, int errorCode, String url, String failingUrl){
            clearWebView();
            super.onReceivedError(view, errorCode, url, failingUrl);
            // Only negative WebViewClient ERROR_* codes show a dialog; the target is looked up by
            // this fragment's id.
            if (errorCode < 0) {
                CommonDialogFragment errDialog = new CommonDialogFragment();
                errDialog.setDialogType(DialogType.COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                Fragment targetFragment = manager.findFragmentById(getId());
                showDialog(errDialog, targetFragment);
            }
        }
    }

    private void notifyRegisterComplete() {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.onRegisterCompleteAction();
        }
    }

    private void notifyRegisterNext(Uri uri) {
        // getQueryParameter returns the decoded mail value, or null when it is absent, and the
        // value is wrapped in a ParcelableText for the listener.
        String mail = uri.getQueryParameter("mail");
        ParcelableText parcelText = new ParcelableText();
        parcelText.setText(mail);
        if (listener != null) {
            listener.onRegisterNextAction(parcelText);
        }
    }

    private void cancelTimeout()
    {
        // Removes messages with what code 0 from handler, the handler onPageStarted posts the
        // timeout to.
        handler.removeMessages(0);
    }

    private Context getAppContext()
    {
        // Requires an attached activity.
        return getActivity().getApplicationContext();
    }

    private String getArgument(String key)
    {
        if (!hasArguments())
        {
            return null;
        }
        return getArguments().getString(key);
    }

    private boolean hasArguments()
    {
        return getArguments() != null;
    }

    private boolean hasWebView()
    {
        return webView != null;
    }

    private void setWebView(WebView webView)
    {
        this.webView = webView;
    }

    private void setupToolbar() {
        BaseActivity_new activity = (BaseActivity_new) getActivity();
        activity.showToolbar(true);
        activity.setToolbarTitle(R.string.register_user_info_title);
        activity.setToolbarTitleColor(R.color.white);
        // A missing extra defaults to true. With BackEnabled false, the toolbar gets neither the
        // back icon nor the listener.
        boolean backEnabled = getActivity().getIntent().getBooleanExtra("BackEnabled", true);
        if (backEnabled) {
            activity.setToolbarBackIcon(R.drawable.white_left);
            activity.setToolbarBackListener(backClickListener);
        }
    }
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    private void showDialog(BaseDialogFragment dialog, Fragment targetFragment)
    {
        // While the save bit is set, the dialog is dropped, not queued, because committing a
        // fragment transaction after onSaveInstanceState throws IllegalStateException.
        if ((state&0x1000) == 0x1000)
        {
            return;
        }

        if (errorDialog != null)
        {
            // すでに、他のダイアログが表示されている場合は破棄する。
            errorDialog.dismiss();
        }
        // The target gets request code 0, and the dialog type name serves as the fragment tag.
        errorDialog = dialog;
        errorDialog.setTargetFragment(targetFragment, 0);
        errorDialog.show(getActivity().getSupportFragmentManager(), errorDialog.getDialogTypeName());
    }
    /**
     * Stores every JavaScript dialog result on the application, then defers to the default
     * handling. This requires an attached activity, which is why onDestroyView detaches it.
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
        // Called by the load timeout, with this fragment as the target.
        showDialog(errDialog, this);
    }
    private void stopWebLoading()
    {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    private void configureWebView(WebView webView, String url, PageClient pc)
    {
        // Clears the cache, disk files included, and installs both clients before loadUrl, so pc
        // and jsChromeClient see the first load.
        webView.clearCache(true);

        // JavaScriptを有効化する
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(pc);
        webView.setWebChromeClient(jsChromeClient);
        webView.loadUrl(url);
    }

    private void clearWebView()
    {
        webView = null;
    }

    boolean handleRegisterUri(WebView webView, Uri uri) {
        try {
            String host = uri.getHost();
            // A null host makes equals throw. The exception is caught, and the link is treated as
            // not handled.
            if (!host.equals("register")) {
                return false;
            }
            String status = uri.getQueryParameter("status");
            // A switch on a null String throws NullPointerException, so a link without a status
            // also ends as false. Statuses other than next or complete fall out of the switch to
            // false.
            switch (status) {
                case "next":
                    notifyRegisterNext(uri);
                    return true;
                case "complete":
                    notifyRegisterComplete();
                    return true;
            }
        } catch (Exception e) {
            DisasterLog.logError(e.getMessage());
        }
        return false;
    }


    final boolean isExternalUrl(String url){
        // A null URL counts as internal. Outside the portal prefix every URL is external; inside
        // it, only the two common help paths are external, except their dummy subpaths. Example:
        // prefix plus /customer/common/help/faq is external, while prefix plus
        // /customer/common/help/dummy/x and prefix plus /customer/top stay in the WebView.
        if (url != null) {
            if (!url.startsWith("https://portal.example/mypage/dfw")) {
                return true;
            }
            if (url.startsWith("https://portal.example/mypage/dfw/customer_rp/common/help")
                    || url.startsWith("https://portal.example/mypage/dfw/customer/common/help")) {
                if (!(url.startsWith("https://portal.example/mypage/dfw/customer_rp/common/help/dummy")
                        || url.startsWith("https://portal.example/mypage/dfw/customer/common/help/dummy"))) {
                    return true;
                }
            }
        }
        return false;
    }


}
