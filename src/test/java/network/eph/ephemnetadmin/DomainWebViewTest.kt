/*
 * Tests the owner portal screen, which hands the saved domains to the portal page through
 * JavaScript. openPortal saves two domains, one with a token of quotes and a closing script tag,
 * then opens the portal from the domain list. The script the client evaluates in onPageFinished is
 * run in Rhino by runInPage against a tiny fake page with localStorage, location.reload and,
 * optionally, refreshDomains. The test therefore checks what the script does in a page, not its
 * text.
 */
package network.eph.ephemnetadmin

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DomainWebViewTest {

    /**
     * Ends in a slash, so tests build portal paths by appending to it.
     */
    private val portal = "https://owner.sample-host.example/"

    /** Saves two domains through the add form, then opens the owner portal from the domain list. */
    private fun openPortal(): DomainWebViewActivity {
        val screen = home().tap(R.id.open_domains_button, DomainListActivity::class.java)
        screen.addDomain("example.org", "tok-1")
        // Quotes and </script> in the token check that the handed script escapes values and they
        // come back intact.
        screen.addDomain("example.net", "to\"k'en</script>")
        return screen.get().tap(R.id.open_portal_button, DomainWebViewActivity::class.java).get()
    }

    /** Runs the handed script after each of `loads` page loads over one localStorage; gives what it called and stored. */
    private fun runInPage(js: String, loads: Int, refresh: Boolean): Pair<String, String> {
        // Context.enter binds a Rhino context to this thread, and exit in the finally block
        // releases it even when a script throws.
        val cx = Context.enter()
        try {
            cx.languageVersion = Context.VERSION_ES6
            val page = cx.initStandardObjects()
            // One scope per call, so store and calls persist across the repeated loads below but
            // never between runInPage calls.
            cx.evaluateString(page, "var calls = [], store = {}; " +
                "var localStorage = { getItem: function (k) { return k in store ? store[k] : null; }, " +
                "setItem: function (k, v) { store[k] = String(v); } }; " +
                "var location = { reload: function () { calls.push('reload'); } }; " +
                (if (refresh) "function refreshDomains() { calls.push('refresh'); }" else ""), "page", 1, null)
            // Each repetition stands for one page load that finishes with the same script.
            repeat(loads) { cx.evaluateString(page, js, "handed", 1, null) }
            // The cast fails if the script never wrote the key, so a missing store shows up as an
            // error here, not as a silent null.
            return cx.evaluateString(page, "calls.join()", "page", 1, null) as String to
                cx.evaluateString(page, "store['ephemnet-owner-domains']", "page", 1, null) as String
        } finally {
            Context.exit()
        }
    }

    @Test
    fun portalOpensOnTheOwnerHostAndIsHandedTheSavedDomains() {
        val web = openPortal()
        val view = web.findViewById<WebView>(R.id.web_view)
        assertEquals(web.getString(R.string.section_my_domains), web.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(portal, web.webView().lastLoadedUrl)
        // Both settings must be on, or the handed script could not run or reach localStorage.
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)

        // Any path on the portal host counts as the portal, here portal + "domains".
        web.client().onPageFinished(view, portal + "domains")
        val js = web.webView().lastEvaluatedJavascript
        // A page without refreshDomains reloads once, and the reloaded page, finishing with the same script, not again.
        assertEquals("reload" to "reload", runInPage(js, loads = 1, refresh = false).first to runInPage(js, loads = 2, refresh = false).first)
        // With refreshDomains defined, each load calls it and never reloads, giving
        // "refresh,refresh" over two loads.
        val (calls, pushed) = runInPage(js, loads = 2, refresh = true)
        assertEquals("refresh,refresh", calls)
        val stored = JSONArray(pushed)
        assertEquals(listOf("example.org" to "tok-1", "example.net" to "to\"k'en</script>"),
            (0 until stored.length()).map { stored.getJSONObject(it).run { getString("domain") to getString("token") } })
        // Sorted key names show that each stored entry carries only domain and token.
        assertEquals(listOf("domain", "token"), stored.getJSONObject(0).keys().asSequence().sorted().toList())
    }

    @Test
    fun otherHostsGetNoDomainsAndOpenOutside() {
        val web = openPortal()
        val view = web.findViewById<WebView>(R.id.web_view)
        // A page on any other host gets no script at all, so the saved tokens are never handed to
        // it.
        web.client().onPageFinished(view, "https://elsewhere.example/")
        assertNull(web.webView().lastEvaluatedJavascript)

        assertFalse(web.client().shouldOverrideUrlLoading(view, request(portal + "settings")))
        assertNull(shadowOf(web).nextStartedActivity)
        assertTrue(web.client().shouldOverrideUrlLoading(view, request("https://elsewhere.example/")))
        val out = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/", out.action to out.dataString)
    }

    @Test
    fun authAndSslAreRefusedAndALoadErrorOffersARetry() {
        val web = openPortal()
        val view = web.findViewById<WebView>(R.id.web_view)
        // Unlike the agent screen, the portal refuses HTTP auth even from its own host.
        val auth = AuthAnswer().also { web.client().onReceivedHttpAuthRequest(view, it, "owner.sample-host.example", "owner") }
        assertEquals("cancel", auth.answer)
        val ssl = SslAnswer().also { web.client().onReceivedSslError(view, it, sslError(portal)) }
        assertEquals("cancel", ssl.answer)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("isn't secure"))

        web.checkLoadErrorOffersRetry(portal)
    }
}
