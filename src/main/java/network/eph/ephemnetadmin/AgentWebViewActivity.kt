package network.eph.ephemnetadmin

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

// Opens one saved node-agent's web UI. HTTP Basic auth requests from the agent's
// host are answered with the credentials saved for this agent, so the user is not
// prompted for them.
class AgentWebViewActivity : AppCompatActivity() {

    private lateinit var entry: AgentEntry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_webview)

        // A missing extra and an id with no saved agent both end up null here.
        val agent = intent.getStringExtra(EXTRA_AGENT_ID)?.let { AgentRepository(this).get(it) }
        if (agent == null) {
            Toast.makeText(this, "Agent not found", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        entry = agent
        // The only host this WebView navigates to and sends saved credentials to.
        val allowedHost = entry.getHost()
        // With no host there is nothing to match navigations or auth challenges against, so the
        // screen closes instead.
        if (allowedHost == null) {
            Toast.makeText(this, "Agent has an invalid URL", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        findViewById<Toolbar>(R.id.toolbar).title = entry.label
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        val webView = findViewById<WebView>(R.id.web_view)
        val errorView = findViewById<View>(R.id.error_view)
        val errorMessage = findViewById<TextView>(R.id.error_view_message)
        val errorAction = findViewById<Button>(R.id.error_view_action)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }

        webView.webViewClient = object : WebViewClient() {

            // Exact string match on the host only: a subdomain counts as off-host, and scheme and
            // port are not compared.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Allowed host: let the WebView navigate itself.
                if (request.url.host == allowedHost) return false

                // Off-host link -- handed to the OS rather than loaded in this WebView.
                try {
                    // ACTION_VIEW throws if no app can handle the URL; it is caught so the tap
                    // just does nothing.
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: Throwable) {
                    Log.w(TAG, "no activity to open ${request.url}", e)
                }
                // Returning true means this WebView never loads the off-host URL itself.
                return true
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView, handler: HttpAuthHandler, host: String, realm: String?
            ) {
                // Saved credentials go only to the exact allowed host, and only until the agent has
                // rejected them once; any other challenge is cancelled without prompting, so a
                // rejected login ends in the 401 page and the wrong-credentials view.
                if (host == allowedHost && handler.useHttpAuthUsernamePassword()) {
                    // Supply the saved node-agent credentials directly -- no prompt shown.
                    handler.proceed(entry.username, entry.password)
                } else {
                    handler.cancel()
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Certificate errors are never proceeded past. Never use handler.proceed().
                handler.cancel()
                Toast.makeText(this@AgentWebViewActivity, "Connection isn't secure — refusing to proceed", Toast.LENGTH_LONG).show()
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Only a 401 on the main document counts as wrong credentials. Other status codes
                // and subresource failures leave the page as it is.
                if (request.isForMainFrame && errorResponse.statusCode == 401) {
                    showError(
                        webView, errorMessage, errorAction, errorView,
                        getString(R.string.error_wrong_credentials),
                        getString(R.string.action_edit_credentials)
                    ) {
                        // The entry is read only in onCreate, so this screen closes rather than
                        // staying open with the old credentials after the edit.
                        startActivity(AddAgentActivity.editIntent(this@AgentWebViewActivity, entry.id))
                        finish()
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Subresource failures are ignored; only a failed page load replaces the WebView
                // with the error view.
                if (request.isForMainFrame) {
                    showError(
                        webView, errorMessage, errorAction, errorView,
                        getString(R.string.error_cannot_reach),
                        getString(R.string.action_try_again)
                    ) {
                        // The WebView is shown again before reloading; if the reload fails,
                        // onReceivedError brings the error view back.
                        hideError(errorView, webView)
                        webView.reload()
                    }
                }
            }
        }

        webView.loadUrl(entry.url)
    }

    private fun showError(
        webView: WebView,
        errorMessage: TextView,
        errorAction: Button,
        errorView: View,
        message: String,
        actionLabel: String,
        action: () -> Unit
    ) {
        webView.visibility = View.GONE
        errorMessage.text = message
        errorAction.text = actionLabel
        // The listener is replaced on every call, so the button always runs the action for the
        // latest error.
        errorAction.setOnClickListener { action() }
        errorView.visibility = View.VISIBLE
    }

    private fun hideError(errorView: View, webView: WebView) {
        errorView.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // onDestroy also runs after an early finish() in onCreate; setContentView has already run
        // by then, so the WebView is present.
        findViewById<WebView>(R.id.web_view)?.apply {
            // Tear the WebView down together with the activity.
            stopLoading()
            clearHistory()
            // destroy() comes last because the WebView must not be used after it.
            destroy()
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "AgentWebView"
        private const val EXTRA_AGENT_ID = "agent_id"

        fun intentFor(context: Context, agentId: String): Intent =
            Intent(context, AgentWebViewActivity::class.java).putExtra(EXTRA_AGENT_ID, agentId)
    }
}
