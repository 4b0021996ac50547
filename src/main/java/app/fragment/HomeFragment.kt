/*
 * Hosts a WebView that shows the logged-in mypage and decides, each time its view is created,
 * whether to show that page, a fragment for users without a saved login, or the accident contact
 * fragment. handleIntentExtras copies one-shot navigation data from the activity intent into
 * fields. startLoadInitialPage checks login, login-required and network state, then either calls
 * startInitialPage directly or loads about:blank, whose onPageFinished calls startInitialPage to
 * pick the real URL. After each real page finishes, the page body is read through JavaScript to
 * detect an auth error; otherwise queued intents are launched and the mypage id is captured from
 * the URL. isLoading, isTapControl and progressDialog are shared between these paths and the
 * WebViewClient callbacks, and each path clears them when it ends.
 */
package app.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import app.dialog.AlertDialogFragment
import app.dialog.CommonDialogFragment
import app.dialog.DialogType

import app.util.DeepLinkRouter
import app.util.DisasterLog
import app.util.TextUtil
import app.util.ValidationUtils

import app.analytics.Analytics

import app.preference.LoginPreferences

import java.util.regex.Pattern

import elveto.activity.R
import elveto.activity.ui.activity.BaseActivity_new
import elveto.activity.ui.activity.HomeActivity.TabItem
import elveto.activity.ui.activity.LoginActivity

/**
 * A modal fragment that allows no back navigation; rootView and webView stay in fields across view
 * recreation, so a later onCreateView reuses the same WebView instead of inflating a new one.
 */
class HomeFragment : BaseWebFragment() {
    private var rootView: View? = null
    private var webView: WebView? = null
    /**
     * Host of the last URL passed to loadPage; shouldOverrideUrlLoading compares each navigation
     * against it, and it is null until the first loadPage.
     */
    private var homeHost: String? = null
    /**
     * True while a page load or handled navigation is in progress; onPause dismisses the progress
     * dialog only when this is false.
     */
    private var isLoading = false
    /**
     * Guard set by startLoadInitialPage so a second call is skipped; it is cleared by that
     * method's early returns, by a successful tab click or by the page-body check after a load.
     */
    private var isTapControl = false
    /**
     * Intent launched once, either after the next page loads without an auth error or at once when
     * no login is saved.
     */
    private var nextScreenIntent: Intent? = null
    /**
     * URL from a scheme or push extra; startInitialPage takes it and sets it back to null so it
     * loads once.
     */
    private var pendingLoadUrl: String? = null
    private var viewUrl: String? = null
    /**
     * 32-hex-digit id taken from a mypage URL; while it is set and the current URL contains it,
     * tabs are switched by clicking in the page instead of reloading.
     */
    private var mypageId: String? = null
    /**
     * Value passed to LoginActivity after the next successful page load, then cleared.
     */
    private var initScreen: String? = null
    /**
     * Null when no progress dialog is shown; showProgressDialog checks this so only one dialog is
     * ever added.
     */
    private var progressDialog: CommonDialogFragment? = null
    private var isFirstLoad = true
    /**
     * Name of a TabItem from the arguments; it stays empty when the fragment has no arguments, and
     * startInitialPage then hits its else branch and returns.
     */
    private var tabType = ""

    override fun isModal(): Boolean
        = true

    override fun allowsBack(): Boolean {
        return false
    }

    /**
     * Results without data are ignored whatever the resultCode; the rest go to DeepLinkRouter
     * according to which request started the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.let { intent ->
            when (requestCode) {
                REQUEST_WEB_WATCH -> DeepLinkRouter.instance.onExternalResult(this, intent)
                REQUEST_LOGIN -> DeepLinkRouter.instance.onLoginResult(this, resultCode, intent)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The tab type and accident flag come only from the fragment arguments; the Home tab and
        // false are the defaults.
        val arg = arguments

        var defaultTabType = TabItem.Home.name
        var isAccidentContact = false
        arg?.let {
            defaultTabType = it.getString(TAB_TYPE, TabItem.Home.name)
            tabType = defaultTabType
            isAccidentContact = it.getBoolean(KEY_ACCIDENT_CONTACT, false)
        }

        // Runs before both branches so the pending fields are filled before startLoadInitialPage
        // reads them.
        handleIntentExtras()

        // Reuse path: a kept rootView may still be held by its old parent during a transition, and
        // endViewTransition releases it so it can be returned again.
        if (rootView != null) {
            if (rootView?.parent != null) {
                val parent = rootView?.parent as ViewGroup
                parent.endViewTransition(rootView)
            }
            hideToolbar()
            if (isAccidentContact) {
                showAccidentFragment()
            } else {
                startLoadInitialPage()
            }
            return rootView
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false)
            webView = rootView?.findViewById<View>(R.id.webView) as WebView?
            webView?.let { wv ->
                wv.clearCache(true)
                wv.webViewClient = webViewClient
                wv.webChromeClient = chromeClient
                wv.settings.javaScriptEnabled = true
                // Compatibility mode lets the WebView load some insecure subresources on a secure
                // page.
                wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                wv.settings.domStorageEnabled = true
            }

            hideToolbar()
            if (isAccidentContact) {
                showAccidentFragment()
            } else {
                startLoadInitialPage()
            }
            return rootView
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Flushing writes the WebView cookies to storage; during a load the dialog is left up so it is
     * still shown when the fragment resumes.
     */
    override fun onPause() {
        super.onPause()
        CookieManager.getInstance().flush()
        if (!isLoading) {
            dismissProgressDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(context, SCREEN_NAME)
    }

    /**
     * Drops every one-shot navigation value after offline, error and auth-error cases so a later
     * load does not replay them; mypageId is kept.
     */
    private fun clearPendingState() {
        nextScreenIntent = null
        initScreen = null
        pendingLoadUrl = null
        viewUrl = null
    }

    // When the mypage is already shown, switch tabs by clicking the page's own navigation element
    private fun clickTabOrLoad(function: String, url: String) {
        DisasterLog.logEnter()
        // doClick becomes true only when mypageId is set and the WebView's current URL contains
        // it, e.g. a URL ending in that id plus /contracts.
        var doClick = false
        if (!TextUtils.isEmpty(mypageId)) {
            webView?.let { wv ->
                wv.url?.let { url ->
                    if (url.contains(mypageId!!)) {
                        doClick = true
                    }
                }
            }
        }
        if (doClick) {
            // The script clicks the element whose id is the given function name and returns 200;
            // when no such element exists it throws and the callback gets something other than
            // "200".
            val js =
                "(function(){document.getElementById(\"$function\").dispatchEvent(new Event(\"click\")); return 200;})();"
            webView?.evaluateJavascript(js) { value -> onClickResult(value) }
        } else
            loadPage(url)
        DisasterLog.logExit()
    }

    /**
     * On "200" the tab switch is done and the flags are cleared; otherwise about:blank is loaded,
     * its onPageFinished calls startInitialPage, and since the URL no longer contains mypageId,
     * clickTabOrLoad now calls loadPage.
     */
    private fun onClickResult(value: String?) {
        DisasterLog.logDebugWithTag(TAG, value)
        if ("200" == value) {
            dismissProgressDialog()
            isLoading = false
            isTapControl = false
        } else {
            webView?.loadUrl("about:blank")
        }
    }

    /**
     * No-op when no dialog is held; the inner Dialog is dismissed when it exists, otherwise the
     * fragment, and any exception is only logged.
     */
    private fun dismissProgressDialog() {
        try {
            progressDialog?.run {
                if (dialog != null)
                    dialog?.dismiss()
                else
                    dismiss()
            }
            DisasterLog.logDebugWithTag(TAG, "dismiss ProgressDialog")
            progressDialog = null
        } catch (e: Exception) {
            DisasterLog.logDebugWithTag(TAG, "Exception e:$e")
        }
    }

    /**
     * Runs only while mypageId is empty and only for URLs under the mypage web path; the first run
     * of 32 hex digits in the URL becomes the id.
     */
    private fun extractMypageId(url: String) {
        DisasterLog.logDebugWithTag(TAG, "getPath:$url")
        if (TextUtils.isEmpty(mypageId) && url.contains("wcs.insurance-portal.example/mfa_mypage/re_mypageweb/")) {
            val p = Pattern.compile("[0-9a-fA-F]{32}")
            val m = p.matcher(url)
            if (m.find()) {
                val id = m.group()
                val idx = url.indexOf(id)
                mypageId = url.substring(idx, idx + 32)
            }
        }
    }

    /**
     * value is the JSON-encoded string from evaluateJavascript, and a plain contains check finds a
     * code anywhere in it; null gives false.
     */
    private fun isAuthErrorPage(htmlBody: String?): Boolean {
        DisasterLog.logDebugWithTag(TAG, "checkAuthErrorPage")
        var isError = false
        htmlBody?.let { content ->
            authErrorCodes.forEach {
                if (content.contains(it)) isError = true
            }
        }
        return isError
    }

    /**
     * The host is recorded so later navigations can be checked against the page that was loaded.
     */
    private fun loadPage(url: String) {
        webView?.loadUrl(url)
        homeHost = Uri.parse(url).host
    }

    private fun showAccidentFragment() {
        val fragment = AccidentContactFragment()
        // The accident fragment is added on top of this one and put on the back stack, so back
        // removes it.
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.add(
            R.id.contents_container,
            fragment,
            "151"
        )
        ft.addToBackStack(null)
        ft.commit()
    }

    private fun showTabFragment() {
        val fragment: Fragment

        fragment = NotLoginFragment()
        val bundle = Bundle()
        // The fragment for users without a saved login gets the current tab name under
        // KEY_TAB_ITEM.
        bundle.putString(KEY_TAB_ITEM, tabType)
        fragment.arguments = bundle

        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.add(R.id.contents_container, fragment, "713")
        ft.addToBackStack("713")
        ft.commit()
    }

    /**
     * Reads extras from the hosting activity's intent, then removes every key it handles so a
     * later onCreateView does not repeat the same navigation. A scheme URL takes priority over a
     * push URL, and nothing happens without an activity, an intent or extras.
     */
    private fun handleIntentExtras() {
        val activity = activity ?: return
        val intent = activity.intent ?: return
        intent.extras?.let { extras ->
            if (intent.hasExtra(KEY_SCREEN_TRANSITION_PUSH)
                && intent.getBooleanExtra(KEY_SCREEN_TRANSITION_PUSH, false)
            ) {
                DisasterLog.logDebugWithTag(TAG, "ScreenTransitionPush")
                if (intent.hasExtra(KEY_NEXT_SCREEN_INTENT)) {
                    nextScreenIntent = extras[KEY_NEXT_SCREEN_INTENT] as Intent
                    DisasterLog.logDebugWithTag(TAG, "nextScreenIntent exists")
                }
            } else if (intent.hasExtra(KEY_HISTORY_ID)) {
                val historyId = intent.getStringExtra(KEY_HISTORY_ID)
                TextUtil.isNotEmpty(historyId)
            }

            if (intent.hasExtra(KEY_INITSCREEN)) {
                initScreen = intent.getStringExtra(KEY_INITSCREEN)
            }

            if (TextUtil.isNotEmpty(intent.getStringExtra(KEY_SCHEME_LOAD_URL))) {
                pendingLoadUrl = intent.getStringExtra(KEY_SCHEME_LOAD_URL)
            } else if (TextUtil.isNotEmpty(intent.getStringExtra(KEY_PUSH_LOAD_URL))) {
                pendingLoadUrl = intent.getStringExtra(KEY_PUSH_LOAD_URL)
            }

            if (TextUtil.isNotEmpty(intent.getStringExtra(KEY_VIEW_URL))) {
                viewUrl = intent.getStringExtra(KEY_VIEW_URL)
            }

            intent.removeExtra(KEY_SCREEN_TRANSITION_PUSH)
            intent.removeExtra(KEY_NEXT_SCREEN_INTENT)
            intent.removeExtra(KEY_HISTORY_ID)
            intent.removeExtra(KEY_INITSCREEN)
            intent.removeExtra(KEY_SCHEME_LOAD_URL)
            intent.removeExtra(KEY_PUSH_LOAD_URL)
            intent.removeExtra(KEY_VIEW_URL)
        }
    }

    /**
     * Casts the host activity, so this fragment must live in a BaseActivity_new.
     */
    private fun hideToolbar() {
        (activity as BaseActivity_new).showToolbar(false)
    }

    private fun showAuthErrorDialog() {
        DisasterLog.logDebugWithTag(TAG, "showAuthErrorDialog")
        // The tag lookup keeps a second auth-error dialog from being shown while one is present.
        if (parentFragmentManager.findFragmentByTag(TAG_AUTH_ERR) == null) {
            val frag = AlertDialogFragment.newInstanceWithConfig(DialogType.AUTH_ERROR_WEBVIEW,
                false, object : AlertDialogFragment.Callback() {
                    override fun onClickPositive() {
                        val intent = Intent(
                            requireActivity().applicationContext,
                            LoginActivity::class.java
                        )
                        intent.putExtra("BackEnabled", true)
                        intent.putExtra("KEY_MYPAGE_TOP", true)
                        intent.putExtra("KEY_AUTH_ERR_WEBVIEW", true)
                        // Started from the activity rather than this fragment, with extras telling
                        // LoginActivity it came from the web view auth error.
                        requireActivity().startActivityForResult(intent, REQUEST_MAIL_WEB_WATCH)
                    }
                })
            frag.show(parentFragmentManager, TAG_AUTH_ERR)
        }
    }

    private fun showProgressDialog() {
        if (progressDialog == null) {
            val frag = CommonDialogFragment()
            progressDialog = frag
            frag.setDialogType(DialogType.COMMON_USE_PROGRESS_PROCESS)
            // The fragment is made the dialog's target and is shown under its dialog type name.
            progressDialog?.setTargetFragment(this, 0)
            progressDialog?.show(requireActivity().supportFragmentManager, progressDialog?.dialogTypeName)
            DisasterLog.logDebugWithTag(TAG, "show ProgressDialog")
        }
    }

    /**
     * Picks the real URL after about:blank or a direct call. A pending URL clears mypageId and
     * loads in the WebView if allowed for the mypage API host; otherwise it opens in a browser and
     * the mypage top loads. Without mypageId the top loads. Otherwise tabType picks a page element
     * id and a tab URL, e.g. Contracts gives PageNavigationContracts and the contracts path under
     * mypageId.
     */
    private fun startInitialPage() {
        DisasterLog.logDebugWithTag(TAG, "startInitialPage.")
        if (pendingLoadUrl != null) {
            mypageId = null
            val url = pendingLoadUrl!!
            pendingLoadUrl = null
            if (ValidationUtils.isHomeWebViewTransitionUrl(context, Uri.parse(MY_PAGE_URL).host, url)) {
                loadPage(url)
            } else {
                openInBrowser(url)
                loadPage("$MY_PAGE_URL?mf=1")
            }
        } else if (TextUtils.isEmpty(mypageId))
            loadPage("$MY_PAGE_URL?mf=1")
        else {
            var url = ""
            var fname = ""
            when (tabType) {
                TabItem.Accident.name -> {
                    fname = FUNC_PAGE_NAVIGATION_ACCIDENT_CLAIMS
                    url = String.format(
                        "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/%s/accidents-claims?mf=1",
                        mypageId
                    )
                }

                TabItem.Agency.name -> {
                    fname = FUNC_PAGE_NAVIGATION_AGENT
                    url = String.format(
                        "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/%s/agent?mf=1",
                        mypageId
                    )
                }

                TabItem.Contracts.name -> {
                    fname = FUNC_PAGE_NAVIGATION_CONTRACTS
                    url = String.format(
                        "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/%s/contracts?mf=1",
                        mypageId
                    )
                }

                TabItem.Procedure.name -> {
                    fname = FUNC_PAGE_NAVIGATION_PROCEDURE
                    url = String.format(
                        "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/%s/procedure?mf=1",
                        mypageId
                    )
                }

                TabItem.Home.name -> {
                    fname = FUNC_PAGE_NAVIGATION_INDEX
                    url = String.format(
                        "https://wcs.insurance-portal.example/mfa_mypage/re_mypageweb/%s?mf=1",
                        mypageId
                    )
                }
                else -> return
            }
            clickTabOrLoad(fname, url)
        }
    }

    /**
     * Entry point from onCreateView. Every early return clears isTapControl; the final path leaves
     * it set until a click result or the page-body check clears it.
     */
    private fun startLoadInitialPage() {
        val context = context
        DisasterLog.logDebugWithTag(TAG, "startLoadInitialPage. isTapControl:$isTapControl")
        if (context == null || isTapControl) {
            DisasterLog.logDebugWithTag(TAG, "still loading. startLoadInitialPage skipped.")
            return
        }
        isTapControl = true
        // Without a saved login no web page loads; the accident or no-login fragment is shown and
        // a queued intent starts at once.
        if (!LoginPreferences(context).hasSavedLogin()) {
            if (tabType == TabItem.Accident.name) {
                showAccidentFragment()
            } else {
                showTabFragment()
            }
            if (nextScreenIntent != null) {
                requireActivity().startActivity(nextScreenIntent)
                nextScreenIntent = null
            }
            isTapControl = false
            return
        }
        if (LoginPreferences(context).isLoginRequired()) {
            showAccidentFragment()
            isTapControl = false
            return
        }

        // Offline: pending data is dropped and either the accident fragment or a network error
        // dialog over a blank page is shown.
        if (!ValidationUtils.isNetworkConnected(context)) {
            DisasterLog.logDebugWithTag(TAG, "offline.")
            clearPendingState()
            if (tabType == TabItem.Accident.name) {
                showAccidentFragment()
            } else {
                webView?.loadUrl("about:blank")
                showWhenResumed(
                    AlertDialogFragment.newInstanceWithConfig(
                        DialogType.NETWORK_CONNECT_ERROR,
                        false,
                        null
                    )
                )
            }
            isTapControl = false
            return
        }

        // A pending URL or a mypage not yet shown goes through about:blank so onPageFinished calls
        // startInitialPage; an already shown mypage calls it directly so the tab can be switched
        // by a click.
        if (pendingLoadUrl != null) {
            webView?.loadUrl("about:blank")
        } else if (!TextUtils.isEmpty(mypageId) && webView?.url?.contains(mypageId!!) == true) {
            startInitialPage()
        } else {
            webView?.loadUrl("about:blank")
        }
        isLoading = true
        showProgressDialog()
    }


    // Reads the loaded page body to detect the authentication error screen
    private fun botEvaluateJavascriptWebView(view: WebView, url: String) {
        // The script returns the body markup wrapped in html tags. The flags are reset first. On
        // an auth error mypageId is cleared so the next start loads the top page; otherwise queued
        // work runs and the id is read from the finished URL.
        view.evaluateJavascript("(function() { " +
                "return ('<html>'+document.getElementsByTagName('body')[0].innerHTML+'</html>'); })();") { value: String ->
            val isAuthErrorPage = isAuthErrorPage(value)
            dismissProgressDialog()
            isLoading = false
            isTapControl = false
            if (isAuthErrorPage) {
                mypageId = null
                clearPendingState()
                showAuthErrorDialog()
            } else {
                nextScreenIntent?.let {
                    requireActivity().startActivity(it)
                    nextScreenIntent = null
                }
                initScreen?.let {
                    val intent = Intent(requireContext(), LoginActivity::class.java)
                    intent.putExtra("KEY_EXIST_LOGIN", true)
                    intent.putExtra(KEY_INITSCREEN, initScreen)
                    // Started from this fragment with REQUEST_LOGIN, so the result reaches
                    // onActivityResult and then DeepLinkRouter.onLoginResult.
                    startActivityForResult(intent, REQUEST_LOGIN)
                    initScreen = null
                }
                extractMypageId(url)
            }
        }
    }

    /**
     * Decides for every navigation whether the WebView loads it, another app handles it or it is
     * blocked, and ties page start and finish to the progress dialog and flags.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val uri = request.url
            val url = uri.toString()
            val scheme = uri.scheme
            DisasterLog.logDebugWithTag(TAG, "shouldOverrideUrlLoading:$url")
            // Mypage API requests have to carry the mf=1 flag
            if (url.contains(MY_PAGE_URL) && !url.contains("mf=1")) {
                // The query is appended and the new URL loaded; returning true cancels the first
                // request.
                val mfaMyPageUrl = uri.buildUpon()
                    .appendQueryParameter("mf", "1")
                    .build()
                    .toString()

                webView?.loadUrl(mfaMyPageUrl)
                return true
            }

            // The dialog is shown before the URL is classified; each branch below that handles the
            // URL itself dismisses it or hands it on.
            isLoading = true
            showProgressDialog()

            when (scheme) {
                "mobawebview" -> {
                    // The router's return value decides whether the fragment keeps counting as
                    // loading.
                    isLoading = DeepLinkRouter.instance.handleUri(this@HomeFragment, webView!!, uri)
                    dismissProgressDialog()
                    return true
                }
                "mobalogout" -> {
                    DeepLinkRouter.instance.logoutToRegistConfirm(requireActivity())
                    isLoading = false
                    return true
                }
                "tel" -> {
                    (activity as BaseActivity_new?)?.run {
                        // substring(4) drops the scheme prefix, e.g. tel:12345 gives 12345.
                        val telNumber = url.substring(4)
                        callPhone(telNumber)
                    }
                    dismissProgressDialog()
                    isLoading = false
                    return true
                }
                "mailto" -> {
                    (activity as BaseActivity_new?)?.run { sendEmailByScheme(uri) }
                    dismissProgressDialog()
                    isLoading = false
                    return true
                }
            }

            // PDFs and URLs that do not belong to the host from loadPage open outside the WebView.
            if (ValidationUtils.isPdfUrl(url)) {
                openInBrowser(url)
                dismissProgressDialog()
                isLoading = false
                return true
            }

            if (!ValidationUtils.isHomeWebViewTransitionUrl(context, homeHost, url)) {
                openInBrowser(url)
                dismissProgressDialog()
                isLoading = false
                return true
            }

            // Offline navigation is blocked, pending data dropped and the network error dialog
            // shown.
            if (!ValidationUtils.isNetworkConnected(context)) {
                dismissProgressDialog()
                isLoading = false
                clearPendingState()
                showWhenResumed(
                    AlertDialogFragment.newInstanceWithConfig(
                        DialogType.NETWORK_CONNECT_ERROR,
                        false,
                        null
                    )
                )
                return true
            }
            // False lets the WebView load the URL, and onPageStarted and onPageFinished carry on
            // from there.
            return false
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            val url = request.url.toString()
            DisasterLog.logDebugWithTag(TAG, "onReceivedError:$url")
            // Subresource errors are ignored; only a main-frame error clears pending state and the
            // loading flag.
            if (!request.isForMainFrame) return
            clearPendingState()
            dismissProgressDialog()
            isLoading = false
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            val url = request.url.toString()
            DisasterLog.logDebugWithTag(TAG, "onReceivedHttpError[" + errorResponse.statusCode + "] url:" + url)
            // Only main-frame HTTP errors count; on the accident tab they also bring up the
            // accident fragment.
            if (!request.isForMainFrame) return
            clearPendingState()
            if (tabType == TabItem.Accident.name) {
                showAccidentFragment()
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            DisasterLog.logDebugWithTag(TAG, "onPageStarted:$url")
            // about:blank is only a step before startInitialPage, so it does not set the loading
            // state.
            if ("about:blank" == url) {
                return
            }
            isLoading = true
            showProgressDialog()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DisasterLog.logDebugWithTag(TAG, "onPageFinished:$url")
            DisasterLog.logDebugWithTag(TAG, "onPageFinished Cookies present:" + (CookieManager.getInstance().getCookie(url) != null))
            // When about:blank finishes and the device is online, the real page is chosen; any
            // other page goes to the body check.
            if ("about:blank" == url) {
                if (ValidationUtils.isNetworkConnected(context)) startInitialPage()
                return
            }
            botEvaluateJavascriptWebView(view, url)
        }
    }

    /**
     * Markers searched for in the page body to spot the authentication error screen.
     */
    private val authErrorCodes = setOf(
        "MYPG002", "AUTH_ERROR_SCREEN"
    )

    companion object {
        private const val TAG = "HomeFragment"
        private const val SCREEN_NAME = "h2_7_1_login"
        private const val TAB_TYPE = "tabType"
        private const val KEY_TAB_ITEM = "KEY_TAB_ITEM"
        private const val KEY_ACCIDENT_CONTACT = "KEY_ACCIDENT_CONTACT"
        private const val KEY_SCREEN_TRANSITION_PUSH = "ScreenTransitionPush"
        private const val KEY_NEXT_SCREEN_INTENT = "KEY_NEXT_SCREEN_INTENT"
        private const val KEY_HISTORY_ID = "HistoryId"
        private const val KEY_INITSCREEN = "KEY_INITSCREEN"
        private const val KEY_SCHEME_LOAD_URL = "schemeLoadUrl"
        private const val KEY_PUSH_LOAD_URL = "pushLoadUrl"
        private const val KEY_VIEW_URL = "KEY_VIEW_URL"
        private const val TAG_AUTH_ERR = "AUTH_ERR_DIALOG"
        // Request codes that onActivityResult uses to choose the DeepLinkRouter call.
        private const val REQUEST_LOGIN = 11
        private const val REQUEST_WEB_WATCH = 12
        private const val REQUEST_MAIL_WEB_WATCH = 12329
        // Base of the mypage API: used as a prefix in the mf=1 check, as the host in transition
        // checks and, with mf=1, as the top page.
        private const val MY_PAGE_URL = "https://wcs.insurance-portal.example/mfa_mypage/re_mypageapi/myp"
        // Element ids in the mypage that clickTabOrLoad clicks to switch tabs in place.
        private const val FUNC_PAGE_NAVIGATION_INDEX = "PageNavigationIndex"
        private const val FUNC_PAGE_NAVIGATION_CONTRACTS = "PageNavigationContracts"
        private const val FUNC_PAGE_NAVIGATION_ACCIDENT_CLAIMS = "PageNavigationAccidentsClaims"
        private const val FUNC_PAGE_NAVIGATION_PROCEDURE = "PageNavigationProcedure"
        private const val FUNC_PAGE_NAVIGATION_AGENT = "PageNavigationAgent"

        // Writes the tab name under both keys, the one onCreateView reads and the one passed to
        // the no-login fragment.
        fun putTabType(bundle: Bundle, type: TabItem) {
            bundle.putString(TAB_TYPE, type.name)
            bundle.putString(KEY_TAB_ITEM, type.name)
        }
    }
}
