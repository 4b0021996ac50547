/*
 * Hosts a login page in a WebView, fills in the user's stored credentials, and hands the
 * two-factor result back to the host activity. onViewCreated clears the cache and all cookies, and
 * only once cookie removal reports back does onCookiesRemoved load the login URL and record its
 * host. The WebViewClient then drives the flow: it fills the login form when the page finishes
 * loading, captures two-factor values from mobaauth links, and sends foreign or listed URLs to the
 * external browser. completeMfaLogin writes those values into the fragment arguments and passes
 * them to the MenuItemClickListener captured in onAttach.
 */
package app.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.analytics.Analytics
import app.callbacks.MenuItemClickListener
import app.dialog.ProgressDialogFragment
import app.location.SettingsStore
import app.ui.binding.CommonWebviewBinding
import app.util.DisasterLog
import elveto.activity.R
import elveto.activity.controller.SmcPushApplication
import elveto.activity.ui.activity.BaseActivity_new

class MfaLoginFragment : BaseWebFragment() {

    companion object {
        /**
         * isExternalUri sends any URL whose full string contains one of these paths to the
         * external browser; the test is a substring match, so a path inside a query string also
         * matches.
         */
        private val allowedPaths: Set<String> = setOf(
            "/VHGJ0040M1000/OPENWIN",
            "/VHGJ0040M2000/OPENWIN",
            "/common/help/faq.html"
        )
    }

    private var binding: CommonWebviewBinding? = null
    /**
     * Read from the arguments in onCreate and empty when absent; onPageFinished writes both into
     * the login form.
     */
    private var userId: String = ""
    private var password: String = ""
    /**
     * Stays null until onCookiesRemoved runs, so until then every URL with a non-empty host counts
     * as external in isExternalUri.
     */
    private var loginHost: String? = null
    private var callback: MenuItemClickListener? = null
    private var twoFactorId: String? = null
    private var twoFactorPassword: String? = null

    private val pageClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val pageTitle = view?.getTitle()
            // Fill the login form with the stored credentials
            if (pageTitle != null && pageTitle.contains("ログイン画面 | マイページ")) {
                // Values are escaped because they are placed inside a backtick template literal; a
                // password like a`b becomes a\`b, so it can't end the literal early.
                val usernameScript = String.format(
                    "document.getElementById(`username`).value=`%s`",
                    escapeJsTemplate(userId)
                )
                view?.evaluateJavascript(usernameScript, null)
                val passwordScript = String.format(
                    "document.getElementById(`uid_password`).value=`%s`",
                    escapeJsTemplate(password)
                )
                view?.evaluateJavascript(passwordScript, null)
            }
            // Runs on every finished page and balances the showProgress call in onCookiesRemoved.
            ProgressDialogFragment.dismissProgress()
        }

        // Returns true when the URL was consumed here, which stops the WebView from loading it.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            var handled = false
            val scheme = request?.url?.scheme
            if (scheme != null) {
                when (scheme) {
                    "tel" -> {
                        handled = true
                        val baseActivity = getActivity() as? BaseActivity_new
                        // substring(4) drops the "tel:" prefix, so "tel:0120" dials "0120".
                        val telNumber = request!!.url.toString().substring(4)
                        baseActivity?.callPhone(telNumber)
                    }
                    "mobaauth" -> {
                        // Other mobaauth hosts match no branch but still set handled, so no
                        // mobaauth URL is ever loaded by the WebView.
                        when (request!!.url.host) {
                            "input" -> parseCredentials(request.url)
                            "twofactorauth" -> completeMfaLogin()
                        }
                        handled = true
                    }
                    "mailto" -> {
                        handled = true
                        val activity = getActivity() as? BaseActivity_new
                        activity?.sendEmailByScheme(request!!.url)
                    }
                }
            }
            val uri = request?.url
            // Any scheme not consumed above, including http and https, falls through to this
            // check; for example, a link to another host opens in the browser.
            if (!handled && uri != null && isExternalUri(uri)) {
                openInBrowser(uri.toString())
                handled = true
            }
            return handled
        }
    }

    private val jsChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            DisasterLog.logDebug("WebView onJsAlert url:$url")
            // The !! throws if the fragment is no longer attached to an activity when the page
            // raises a dialog.
            val app = getActivity()!!.application as SmcPushApplication
            app.setJsResult(result)
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            DisasterLog.logDebug("WebView onJsConfirm url:$url")
            val app = getActivity()!!.application as SmcPushApplication
            app.setJsResult(result)
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            DisasterLog.logDebug("WebView onJsPrompt url:$url")
            val app = getActivity()!!.application as SmcPushApplication
            app.setJsResult(result)
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }
    }

    // Escapes a value for use inside a JavaScript template literal
    private fun escapeJsTemplate(value: String): String {
        // Backslashes are escaped first; otherwise the backslashes added for ` and $ would be
        // doubled again. For example, a$b becomes a\$b.
        return value.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$")
    }

    private fun parseCredentials(uri: Uri) {
        val loginId = uri.getQueryParameter("loginid")
        val pass = uri.getQueryParameter("pass")
        // A missing or empty query parameter leaves the earlier value unchanged.
        if (!TextUtils.isEmpty(loginId)) {
            twoFactorId = loginId
        }
        if (!TextUtils.isEmpty(pass)) {
            twoFactorPassword = pass
        }
    }

    private fun completeMfaLogin() {
        Analytics.logEvent(getContext(), "mfalogin_complete")
        // Falls back to an empty string when no ServerDate argument was passed, and that empty
        // value is still stored as the last login date.
        val serverDate = getArguments()?.getString("ServerDate") ?: ""
        SettingsStore(getContext()).setLastLoginDate(serverDate)
        // The values go into the fragment's own arguments bundle; if there are no arguments,
        // nothing is stored and the listener receives null.
        getArguments()?.putString("KEY_TWO_FACTOR_AUTH_ID", twoFactorId)
        getArguments()?.putString("KEY_TWO_FACTOR_AUTH_PASSWORD", twoFactorPassword)
        callback?.onMenuItemClick(762, getArguments())
    }

    /**
     * Valid only between onCreateView and onDestroyView; calling it outside that window throws.
     */
    private fun getBinding(): CommonWebviewBinding = binding!!

    // True for URLs that should leave this WebView
    private fun isExternalUri(uri: Uri): Boolean {
        val host = uri.host
        // Example: with loginHost set, a URL on any other host returns true at once; a URL without
        // a host skips this test.
        if (!host.isNullOrEmpty() && host != loginHost) {
            return true
        }
        for (path in allowedPaths) {
            if (uri.toString().contains(path)) {
                return true
            }
        }
        return uri.toString() == "https://portal.insurer.example/mfa_mypage/mypageweb_rp/reissue"
    }

    /**
     * The success flag is ignored; the early return covers a view destroyed before cookie removal
     * calls back.
     */
    private fun onCookiesRemoved(success: Boolean?) {
        val currentBinding = binding ?: return
        ProgressDialogFragment.showProgress(getActivity())
        currentBinding.webView.loadUrl("https://portal.insurer.example/mfa_mypage/customer/MY/mfamalogin")
        // The host comes from the same URL that was just loaded, so later pages on that host stay
        // inside the WebView.
        val host = Uri.parse("https://portal.insurer.example/mfa_mypage/customer/MY/mfamalogin").host
        loginHost = host
    }

    private fun clearCookies(callback: ValueCallback<Boolean>) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(callback)
        // flush writes the now-empty cookie store to persistent storage right away instead of
        // waiting for the next automatic save.
        cookieManager.flush()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null if the activity doesn't implement the listener, and completeMfaLogin then
        // reports nothing.
        callback = context as? MenuItemClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = getArguments()?.getString("USERID") ?: ""
        password = getArguments()?.getString("Password") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CommonWebviewBinding.inflate(inflater, container, false)
        return getBinding().getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        CookieManager.getInstance().flush()
    }

    override fun onResume() {
        super.onResume()
        Analytics.logEvent(getContext(), "h7_11_2_mfalogin")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = getActivity()
        val baseActivity = activity as? BaseActivity_new
        if (baseActivity != null) {
            baseActivity.showToolbar(true)
            baseActivity.setTopLayoutBackground(R.color.background_color_blue)
            val sdkVersion = Build.VERSION.SDK_INT
            val window = baseActivity.window
            // Greater than R means API 31 and up; both branches clear the light-status-bar
            // setting, so status bar icons use their light-on-dark style over the blue top
            // background.
            if (sdkVersion > Build.VERSION_CODES.R) {
                window?.getInsetsController()?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                val decorView = window?.getDecorView()
                decorView?.systemUiVisibility = 0
            }
        }
        getBinding().webView.webViewClient = pageClient
        getBinding().webView.webChromeClient = jsChromeClient
        getBinding().webView.settings.javaScriptEnabled = true
        // The cache and cookies are cleared before anything loads, and the first page load waits
        // for the cookie callback, so the login page never sees an earlier session.
        getBinding().webView.clearCache(true)
        clearCookies { success -> onCookiesRemoved(success) }
    }
}
