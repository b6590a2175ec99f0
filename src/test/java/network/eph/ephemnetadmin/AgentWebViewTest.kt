/*
 * Drives the agent web view screen through Robolectric. openAgent saves one agent through the real
 * list and form, taps its row and builds the activity that tap started. The tests then call the
 * screen's WebViewClient callbacks directly, using the requests and handlers from WebViews.kt, and
 * check the handlers' answers, the started intents, the toasts and the error view. Every path
 * begins at home(), so the keystore provider is in place before the encrypted agent store is read.
 */
package network.eph.ephemnetadmin

import android.content.Intent
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AgentWebViewTest {

    /** Saves an agent through the add form, then taps its row in the list. */
    private fun openAgent(): AgentWebViewActivity {
        val screen = home().tap(R.id.open_agents_button, AgentListActivity::class.java)
        screen.addAgent("Home", "https://home.agents.example/ui", "admin", "pw")
        // single() fails unless the save left exactly one row, so the row tapped is the agent just
        // added.
        screen.get().rows(R.id.agent_list).single().performClick()
        return screen.get().opened(AgentWebViewActivity::class.java).get()
    }

    /**
     * Builds a response with the given status and no body; onReceivedHttpError is only judged by
     * that status here.
     */
    private fun response(status: Int) = WebResourceResponse("text/html", "utf-8", status, "status", emptyMap(), null)

    @Test
    fun tappingARowLoadsTheAgentUnderItsLabel() {
        val web = openAgent()
        assertEquals("Home", web.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("https://home.agents.example/ui", web.webView().lastLoadedUrl)
    }

    @Test
    fun credentialsAndLinksStayWithTheAgentsHost() {
        val web = openAgent()
        val view = web.findViewById<WebView>(R.id.web_view)
        // The auth host matches the agent URL's host, so the saved username and password are
        // handed over; the next request comes from a foreign host and is refused.
        val own = AuthAnswer().also { web.client().onReceivedHttpAuthRequest(view, it, "home.agents.example", "agent") }
        val other = AuthAnswer().also { web.client().onReceivedHttpAuthRequest(view, it, "evil.example", "agent") }
        // firstAttempt = false means the server already turned down the saved credentials, so the
        // client cancels instead of sending them again in a loop.
        val rejected = AuthAnswer(firstAttempt = false).also { web.client().onReceivedHttpAuthRequest(view, it, "home.agents.example", "agent") }
        assertEquals("proceed admin pw", own.answer)
        assertEquals("cancel", other.answer)
        assertEquals("cancel", rejected.answer)

        // A link on the agent's host stays inside the WebView: the client returns false and starts
        // nothing.
        assertFalse(web.client().shouldOverrideUrlLoading(view, request("https://home.agents.example/logs")))
        assertNull(shadowOf(web).nextStartedActivity)
        // A link to another host returns true and leaves through an ACTION_VIEW intent, and
        // lastLoadedUrl still holding the agent URL shows the WebView never loaded it.
        assertTrue(web.client().shouldOverrideUrlLoading(view, request("https://docs.example/help")))
        val out = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://docs.example/help", out.action to out.dataString)
        assertEquals("https://home.agents.example/ui", web.webView().lastLoadedUrl)
    }

    @Test
    fun sslAndLoadErrorsAreRefusedOrOfferTheirFix() {
        val web = openAgent()
        val view = web.findViewById<WebView>(R.id.web_view)
        val ssl = SslAnswer().also { web.client().onReceivedSslError(view, it, sslError("https://home.agents.example/ui")) }
        assertEquals("cancel", ssl.answer)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("isn't secure"))

        // A 401 on a subresource (mainFrame = false) must not replace the page with the error
        // view.
        web.client().onReceivedHttpError(view, request("https://home.agents.example/api", mainFrame = false), response(401))
        assertFalse(web.shown(R.id.error_view))
        web.checkLoadErrorOffersRetry("https://home.agents.example/ui")

        // A 401 on the main frame means the saved credentials are wrong, so the error view offers
        // to edit them; its button opens the prefilled form for this agent and finishes the web
        // view.
        web.client().onReceivedHttpError(view, request("https://home.agents.example/ui"), response(401))
        assertEquals(web.getString(R.string.error_wrong_credentials), web.text(R.id.error_view_message))
        assertEquals(web.getString(R.string.action_edit_credentials), web.text(R.id.error_view_action))
        web.button(R.id.error_view_action).performClick()
        val form = web.opened(AddAgentActivity::class.java).get()
        assertEquals("Home", form.text(R.id.input_label))
        assertTrue(web.isFinishing)
    }

    @Test
    fun closesWithAToastWhenTheAgentIsMissingOrHasNoHost() {
        home()
        val app = RuntimeEnvironment.getApplication()
        val noHost = AgentRepository(app).add("Broken", "https:///no-host", "", "pw")
        for ((id, toast) in listOf("no-such-id" to "Agent not found", noHost.id to "Agent has an invalid URL")) {
            // The screen is built straight from intentFor, because the list would never offer an
            // id that was not saved; each bad id must finish at once, load nothing and toast its
            // reason.
            val web = Robolectric.buildActivity(AgentWebViewActivity::class.java, AgentWebViewActivity.intentFor(app, id)).setup().get()
            assertTrue(id, web.isFinishing)
            assertNull(web.webView().lastLoadedUrl)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
