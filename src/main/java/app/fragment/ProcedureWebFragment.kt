/*
 * Runs the procedure web pages inside SumatetsuzukiActivity and maps special navigations onto that
 * activity's screens. onCreate caches the activity and a LoginPreferences instance, which
 * shouldOverrideUrl and proceedAfterComplete depend on, so URL handling must not happen before
 * onCreate. shouldOverrideUrl starts from the base class's decision. It adds handling for the
 * sumatetsuzuki scheme (complete and register hosts), for tel and mailto links, and for URLs
 * matching allowedUrlPatterns, which are handed to startActionView. Cookies are flushed on pause,
 * and loadProcedureUrl loads a page into the view's WebView on request.
 */
package app.fragment

import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import model.LoginType
import app.preference.LoginPreferences
import app.util.DisasterLog
import elveto.activity.R
import elveto.activity.ui.activity.SumatetsuzukiActivity

/**
 * 手続き画面
 *
 * WebView内の独自スキームや外部URLへの遷移を処理する
 */
class ProcedureWebFragment : BaseWebViewFragment() {

    /**
     * Set in onCreate; the !! uses below assume onCreate has already run.
     */
    private var procedureManager: LoginPreferences? = null
    private lateinit var procedureActivity: SumatetsuzukiActivity

    /**
     * 完了時に次の画面へ遷移する
     */
    private fun proceedAfterComplete() {
        // Logged in with type INIT goes to login type selection, any other type goes to moveNext,
        // and a logged-out user goes to the login screen.
        if (procedureManager!!.isLoggedIn()) {
            when (procedureManager!!.getLoginType()) {
                LoginType.INIT -> procedureActivity.moveLoginTypeSelectActivity()
                else -> procedureActivity.moveNext()
            }
        } else {
            procedureActivity.moveLoginActivity()
        }
    }

    /**
     * 外部で開くURLかどうか判断する
     * @param url チェック対象のURL
     * @return 外部で開く場合true/開かない場合false
     */
    private fun isAllowedUrl(url: String): Boolean {
        allowedUrlPatterns.forEach { pattern ->
            val p = Regex(pattern)
            if (p.matches(url)) {
                return true
            }
        }
        return false
    }

    /**
     * register のURIを処理する
     *
     * sessionid があればマイページ登録開始画面へ遷移する
     */
    private fun handleSessionUri(uri: Uri) {
        if (uri.queryParameterNames == null) return
        // The presence of the sessionid name alone triggers the move; the number of values only
        // decides whether "sessionid received" is logged, and the value itself is not used here.
        if (uri.queryParameterNames.contains("sessionid")) {
            if (uri.getQueryParameters("sessionid").isNotEmpty()) {
                if (uri.getQueryParameters("sessionid").size == 1) {
                    DisasterLog.logDebugWithTag(TAG, "sessionid received")
                }
            }
            moveToMypageRegister()
        } else {
            DisasterLog.logDebugWithTag(TAG, "invalid scheme [$uri]")
        }
    }

    /***
     * マイページ登録開始画面へ遷移する
     */
    private fun moveToMypageRegister() {
        procedureActivity.moveMypageRegisterStartActivity()
    }

    override fun shouldOverrideUrl(webView: WebView?, url: Uri?): Boolean {
        // The branches below only ever set ret to true, so anything they do not claim keeps the
        // base class's answer, including sumatetsuzuki links with other hosts.
        var ret = super.shouldOverrideUrl(webView, url)
        if (url == null) return ret
        // Scheme checks come first, so tel and mailto links never reach the allowlist check.
        when {
            "sumatetsuzuki" == url.scheme  -> {
                when (url.host) {
                    "complete" -> proceedAfterComplete().also { ret = true }
                    "register" -> handleSessionUri(url).also { ret = true }
                    else -> { }
                }
            }
            "tel" == url.scheme -> procedureActivity.let {
                // substring(4) drops the "tel:" prefix, so "tel:123" passes "123".
                it.callPhone(url.toString().substring(4))
                ret = true
            }
            "mailto" == url.scheme -> procedureActivity.let {
                it.sendEmailByScheme(url)
                ret = true
            }
            isAllowedUrl(url.toString()) -> procedureActivity.let {
                it.startActionView(url.toString())
                ret = true
            }
        }
        return ret
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires hosting by SumatetsuzukiActivity; the cast throws otherwise.
        procedureActivity = requireActivity() as SumatetsuzukiActivity
        // Built on the application context, so the instance does not hold a reference to the
        // activity.
        procedureManager = LoginPreferences(requireActivity().applicationContext)
    }

    override fun onPause() {
        super.onPause()
        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()
        DisasterLog.logExit()
    }

    override fun onResume() {
        super.onResume()
        DisasterLog.logEnter()
    }

    /**
     * WebViewにURLをロードする
     *
     * @param url web view Load Url
     */
    fun loadProcedureUrl(url: String) {
        DisasterLog.logDebugWithTag(TAG, "request url [$url]")
        // requireView throws if this is called before onCreateView or after the view is destroyed;
        // the WebView is looked up by R.id.webview on each call.
        requireView().findViewById<WebView>(R.id.webview).loadUrl(url)
    }

    /**
     * Each entry is a full-string regular expression with its dots escaped, so they match only
     * literal dots.
     */
    companion object {
        //ここにマッチすれば他アプリへ遷移する.

        private val allowedUrlPatterns: Set<String> = setOf(
            "https://e-portal\\.insurer\\.example/PR01/dfw/PR01.*/ZS3101_WC/forward5.*",
            "http://www\\.insurer\\.example/company/about/policy/kanyu\\.html",
            "http://www\\.insurer\\.example/company/about/policy/kojin\\.html",
            "http://mail\\.insurer\\.example/EZ1/EZMail.*",
            "https://tcon\\.insurer\\.example/tcon/public/.*",
            "https://easydo\\.jp/.*",
            "https://web-kf\\.insurer\\.example/aplwebkofuri/MDC100C_WebAcQrUrlInCall.*",
            "https://www\\.insurer\\.example.*",
            "https://ssb\\.insurer\\.example/.*",
            "https://ssb\\.insurer\\.example/.*",
            "https://ssb\\.insurer\\.example/.*",
            "https://ssb\\.insurer\\.example/.*",
            "https://ssb\\.insurer\\.example/.*",
        )

        /**
         * Log用TAG
         */
        private const val TAG = "SumatetsuzukiFragment"
    }
}
