/*
 * Hand-built arguments for WebViewClient callbacks, since the shadow WebView loads no pages and
 * never calls its client itself. Tests call the client's methods directly with these. AuthAnswer
 * and SslAnswer record which handler method the client called as a string that stays "none" until
 * then, so tests compare it with assertEquals. checkLoadErrorOffersRetry holds the load-error
 * check both web screens share.
 */
package network.eph.ephemnetadmin

import android.app.Activity
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

// A screen's WebView, and callback arguments for its client as the WebView engine would pass them.

fun Activity.webView(): ShadowWebView = shadowOf(findViewById<WebView>(R.id.web_view))

/**
 * The client the screen set on its WebView, as the shadow recorded it.
 */
fun Activity.client(): WebViewClient = webView().webViewClient

/**
 * Always a GET that is not a redirect and has a user gesture; only the URL and the main-frame flag
 * vary.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Keeps how the client answered an HTTP auth request; firstAttempt is false once the server rejected the saved credentials. */
class AuthAnswer(private val firstAttempt: Boolean = true) : HttpAuthHandler() {
    var answer = "none"
    /**
     * Tells the client whether the stored credentials may be used; false stands for a retry after
     * the server refused them.
     */
    override fun useHttpAuthUsernamePassword() = firstAttempt
    override fun proceed(username: String, password: String) { answer = "proceed $username $password" }
    override fun cancel() { answer = "cancel" }
}

/** Keeps how the client answered an SSL error. */
class SslAnswer : SslErrorHandler() {
    var answer = "none"
    override fun proceed() { answer = "proceed" }
    override fun cancel() { answer = "cancel" }
}

/**
 * An untrusted-certificate error carrying no certificate, which is enough for a client that
 * refuses all SSL errors.
 */
fun sslError(url: String) = SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, url)

/**
 * A host-lookup failure, as when the device cannot resolve the server.
 */
fun loadError() = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
}

/** A failed subresource changes nothing; a failed main page shows the error view, whose button hides it and reloads. */
fun Activity.checkLoadErrorOffersRetry(pageUrl: String) {
    val view = findViewById<WebView>(R.id.web_view)
    // The subresource URL is the page URL with "logo.png" appended, so it stays on the same host.
    client().onReceivedError(view, request(pageUrl + "logo.png", mainFrame = false), loadError())
    assertFalse(shown(R.id.error_view))
    client().onReceivedError(view, request(pageUrl), loadError())
    assertTrue(shown(R.id.error_view) && !shown(R.id.web_view))
    assertEquals(getString(R.string.error_cannot_reach), text(R.id.error_view_message))
    assertEquals(getString(R.string.action_try_again), text(R.id.error_view_action))
    button(R.id.error_view_action).performClick()
    assertTrue(!shown(R.id.error_view) && shown(R.id.web_view))
    // Exactly one reload means the retry button reloaded once, and nothing else did.
    assertEquals(1, webView().reloadInvocations)
}
