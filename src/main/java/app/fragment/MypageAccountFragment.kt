/*
 * Hosts the account registration web page in a WebView and turns the navigations it recognises
 * into app actions. onViewCreated wires the client, enables JavaScript, clears the cache, shows a
 * progress dialog and loads the URL from the "MypageAccountUrl" argument or a fixed default.
 * MypageWebViewClient dismisses the dialog when a page finishes or an error arrives. In
 * shouldOverrideUrlLoading, custom-scheme links go to the hosting RegisterMypageAccountActivity,
 * and tel and mailto links go to BaseActivity_new helpers. isExternalUrl then decides which web
 * URLs leave the WebView for the browser, and cookies are flushed to storage on every pause.
 */
package app.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.analytics.Analytics
import app.dialog.ProgressDialogFragment
import app.ui.binding.CommonWebviewNewBinding
import app.util.DisasterLog
import elveto.activity.R
import elveto.activity.ui.activity.BaseActivity_new
import elveto.activity.ui.activity.RegisterMypageAccountActivity

class MypageAccountFragment : BaseWebFragment() {

    private var binding: CommonWebviewNewBinding? = null
    /**
     * Throws a NullPointerException outside the onCreateView to onDestroyView window, when binding
     * is null.
     */
    private fun getBinding(): CommonWebviewNewBinding = binding!!

    /**
     * One inner client per fragment, so its callbacks can reach activity and the handler methods
     * below.
     */
    private val webClient = MypageWebViewClient()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = CommonWebviewNewBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        // Detaches the chrome client while the view still exists, before super runs and before the
        // binding is dropped.
        view?.let { it.findViewById<WebView>(R.id.webview).webChromeClient = null }

        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()

        // WebViewのCookieを保存
        CookieManager.getInstance().flush()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(context, "7_5_new_user")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(getBinding().webView) {
            webViewClient = webClient
            webChromeClient = chromeClient
            settings.javaScriptEnabled = true
            // The true flag clears disk-cached files as well as the in-memory cache.
            clearCache(true)
        }

        // Dismissed by onPageFinished or onReceivedError in MypageWebViewClient.
        ProgressDialogFragment.showProgress(activity)

        // requireArguments throws if the fragment was created without arguments; the default URL
        // only covers a missing key.
        val mypageAccountUrl = requireArguments()
            .getString(
                "MypageAccountUrl",
                "https://wcs.insurer.example/mfa_mypage/mypageweb_rp/?mf=1",
            )

        getBinding().webView.loadUrl(mypageAccountUrl)
    }

    private inner class MypageWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            ProgressDialogFragment.dismissProgress()
        }

        override fun onReceivedError(
            view: WebView, request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Dismissing here as well means a failed load does not leave the progress dialog on
            // screen.
            ProgressDialogFragment.dismissProgress()
        }

        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            webResourceRequest: WebResourceRequest?
        ): Boolean {
            // With a null request this yields the string "null", which then reaches only the final
            // return false.
            val url = webResourceRequest?.url.toString()
            // クエリ（メールアドレス・パスワード等）はログに出さない
            DisasterLog.logDebug("WebView shouldOverrideUrlLoading url:" + url.substringBefore('?'))
            val scheme = webResourceRequest?.url?.scheme
            if (webResourceRequest != null && scheme != null) {
                when (scheme) {
                    "mobamypagenew" -> {
                        when (webResourceRequest.url?.host) {
                            "register" -> handleRegisterUri(webResourceRequest.url)
                            "twofactorauth" -> handleTwoFactorAuth()
                        }
                        // Every mobamypagenew link is consumed, even one with an unrecognised
                        // host, so such links never load in the WebView.
                        return true
                    }
                    "tel" -> {
                        (activity as? BaseActivity_new)?.callPhone(url.substring(4))
                        // substring(4) drops the "tel:" prefix, so "tel:123" passes "123"; the
                        // link is consumed even when the activity is not a BaseActivity_new.
                        return true
                    }
                    "mailto" -> {
                        (activity as? BaseActivity_new)?.sendEmailByScheme(webResourceRequest.url)
                        return true
                    }
                }
                // Reached only for schemes other than the three above, such as https.
                if (isExternalUrl(url)) {
                    openInBrowser(url)
                    return true
                }
            }
            // Returning false lets the WebView load the URL itself.
            return false
        }
    }

    /**
     * ユーザー登録完了時に呼ばれる
     *
     * URIからメールアドレスとパスワードが取り出せればログインを開始し、
     * 取り出せなければログイン画面へ移動する
     */
    private fun handleRegisterUri(uri: Uri) {
        Analytics.logEvent(context, "new_user_complete")
        val username: String? = uri.getQueryParameter("mail")
        val password: String? = uri.getQueryParameter("pass")

        // Requires the fragment to be hosted by RegisterMypageAccountActivity; the cast throws
        // otherwise.
        val registerActivity = activity as RegisterMypageAccountActivity
        // A missing or empty mail or pass sends the user to the login screen with whatever mail
        // value was present, possibly null; login starts directly only when both values are
        // non-empty.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) registerActivity.moveLoginActivity(
            username
        )
        else registerActivity.startLoginForAppLaunch(username, password)
    }

    /**
     * 二段階認証画面へ遷移する
     */
    private fun handleTwoFactorAuth() {
        (activity as RegisterMypageAccountActivity).moveTwoFactorAuth()
    }

    /**
     * マイページ外のURL、ヘルプページ、および特定のページは外部で開く
     */
    private fun isExternalUrl(url: String): Boolean {
        // Any URL outside the two mypage prefixes is treated as external.
        if (!url.startsWith("https://wcs.insurer.example/mypage/dfw")
            && !url.startsWith("https://wcs.insurer.example/mfa_mypage")
        ) {
            return true
        }
        // Because && binds tighter than ||, this branch covers non-help pages and the dummy help
        // pages, while real help pages skip it and return true below; for example,
        // ".../mfa_mypage/mypageweb_rp/top" enters and stays in the WebView, but
        // ".../mypage/dfw/customer/common/help/a.html" opens externally.
        if (!url.startsWith("https://wcs.insurer.example/mypage/dfw/customer_rp/common/help")
            && !url.startsWith("https://wcs.insurer.example/mypage/dfw/customer/common/help")
            || url.startsWith("https://wcs.insurer.example/mypage/dfw/customer_rp/common/help/dummy")
            || url.startsWith("https://wcs.insurer.example/mypage/dfw/customer/common/help/dummy")
        ) {
            // Inside the mypage area, only these exact strings open externally; the policy-number
            // search is listed both with and without its trailing slash.
            return when (url) {
                "https://wcs.insurer.example/mfa_mypage/mypageweb_rp/policy-number-search/" -> true
                "https://wcs.insurer.example/mfa_mypage/customer_rp/common/help/cho_inputguide.html" -> true
                "https://wcs.insurer.example/mfa_mypage/mypageweb_rp/policy-number-search" -> true
                else -> false
            }
        }
        return true
    }

    companion object
}
