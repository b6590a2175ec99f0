/*
 * Shows the owner web page in a WebView and feeds it the stored domain credentials. onCreate
 * enables JavaScript and DOM storage and lets the chrome client drive the progress bar. The web
 * client keeps navigation on OWNER_HOST, refuses HTTP auth and TLS errors, and shows an error
 * panel with a retry button when a main-frame load fails. After each owner page finishes, it
 * writes the repository's domains into that page's localStorage; onDestroy tears the WebView down.
 */
package network.eph.ephemnetadmin

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import org.json.JSONObject

class DomainWebViewActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DomainWebView"
        private const val OWNER_HOST = "owner.sample-host.example"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_webview)

        findViewById<Toolbar>(R.id.toolbar).title =
            getString(R.string.section_my_domains)

        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        val webView = findViewById<WebView>(R.id.web_view)
        val errorView = findViewById<View>(R.id.error_view)
        val errorMsg = findViewById<TextView>(R.id.error_view_message)
        val errorAction = findViewById<Button>(R.id.error_view_action)

        val repo = DomainRepository(this)

        // JavaScript must be on for the evaluateJavascript injection, and DOM storage for the
        // page's localStorage to exist; file and content URLs are refused.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // The bar stays visible below 100 and is removed from layout once loading
                // completes.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }

        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load OWNER_HOST pages itself. Any other host, or a
            // URL without one, goes to the system through ACTION_VIEW, and returning true keeps it
            // out of this WebView. The match is exact, so even a subdomain of OWNER_HOST leaves;
            // if no app can open it, the failure is only logged.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val host = request.url.host
                if (host == OWNER_HOST) return false
                runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                }.onFailure { Log.w(TAG, "no activity to open ${request.url}", it) }
                return true
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView, handler: HttpAuthHandler, host: String, realm: String?,
            ) {
                // Cancelling fails the request instead of prompting for credentials.
                handler.cancel()
            }

            override fun onReceivedSslError(
                view: WebView, handler: SslErrorHandler, error: SslError,
            ) {
                // Cancel aborts the load, so no page is shown after a failed certificate check.
                handler.cancel()
                Toast.makeText(
                    this@DomainWebViewActivity,
                    "Connection isn't secure — refusing to proceed",
                    Toast.LENGTH_LONG,
                ).show()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Subresource errors, such as a failed image, are ignored so they don't replace a
                // loaded page with the error panel.
                if (!request.isForMainFrame) return
                showError(
                    webView, errorMsg, errorAction, errorView,
                    getString(R.string.error_cannot_reach), getString(R.string.action_try_again),
                ) {
                    // Retry shows the WebView again before reloading, because showError hid it.
                    errorView.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                    webView.reload()
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // On every finished owner page, push the current domains
                // into its localStorage and let the page refresh itself.
                if (Uri.parse(url ?: return).host != OWNER_HOST) return
                // Because of the host check, tokens are written only into the owner origin's
                // storage. Without refreshDomains the page reloads only when the stored domains
                // changed, so the reloaded page, finding them current, ends in no further reload.
                // JSONObject.quote escapes the JSON string for safe embedding into a JS string literal.
                val domains = JSONObject.quote(repo.toOwnerwebStorageJSON())
                // The outer braces give the script its own block, so the let declaration of
                // changed doesn't clash if the script runs again in the same page.
                view.evaluateJavascript(
                    "{ let changed = localStorage.getItem('ephemnet-owner-domains') !== $domains; " +
                        "localStorage.setItem('ephemnet-owner-domains', $domains); " +
                        "if (typeof refreshDomains === 'function') { refreshDomains(); } " +
                        "else if (changed) { location.reload(); } }",
                    null,
                )
            }
        }

        webView.loadUrl("https://$OWNER_HOST/")
    }

    /**
     * Inline with crossinline because onAction is called from inside the click listener, a
     * separate lambda, where a non-local return isn't allowed.
     */
    private inline fun showError(
        webView: WebView,
        messageView: TextView,
        actionButton: Button,
        errorView: View,
        message: String,
        actionText: String,
        crossinline onAction: () -> Unit,
    ) {
        webView.visibility = View.GONE
        messageView.text = message
        actionButton.text = actionText
        // Each call replaces the button's previous listener, so only the latest action runs.
        actionButton.setOnClickListener { onAction() }
        errorView.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // The nullable lookup skips teardown if there is no web_view; loading is stopped before
        // destroy, and all of it runs before super.onDestroy.
        findViewById<WebView?>(R.id.web_view)?.apply {
            stopLoading()
            clearHistory()
            destroy()
        }
        super.onDestroy()
    }
}
