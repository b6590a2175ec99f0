/*
 * Checks the agent list and its add and edit form end to end, going through the screens with the
 * Screens.kt helpers. It then reads AgentRepository or the raw preferences file to see what was
 * really stored. addAgent hands back the form only after the list has paused and resumed, so the
 * rows read afterwards show the list's state on returning from the form.
 */
package network.eph.ephemnetadmin

import android.content.Context
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AgentsTest {

    private fun agentList() = home().tap(R.id.open_agents_button, AgentListActivity::class.java)

    /**
     * Pairs each visible row's label and URL text, in row order.
     */
    private fun AgentListActivity.labelsAndUrls() =
        rows(R.id.agent_list).map { it.findViewById<TextView>(R.id.agent_label).text.toString() to it.findViewById<TextView>(R.id.agent_url).text.toString() }

    @Test
    fun emptyListShowsItsMessage() {
        val list = agentList().get()
        assertTrue(list.shown(R.id.empty_message))
        assertEquals(list.getString(R.string.empty_list_message), list.text(R.id.empty_message))
        assertEquals(0, list.rows(R.id.agent_list).size)
    }

    @Test
    fun addedAgentsShowAsRowsAndSurviveReopeningStoredEncrypted() {
        val screen = agentList()
        // An empty username is accepted, and a valid save finishes the form.
        assertTrue(screen.addAgent("Home", "https://home.agents.example", "", "s3cret pw").isFinishing)
        screen.addAgent("Office", "https://office.agents.example:8443/ui", "admin", "hunter2")
        // Rows come back in the order the agents were added.
        assertEquals(listOf("Home" to "https://home.agents.example", "Office" to "https://office.agents.example:8443/ui"), screen.get().labelsAndUrls())
        assertFalse(screen.get().shown(R.id.empty_message))

        val reopened = agentList().get()
        assertEquals(2, reopened.rows(R.id.agent_list).size)
        // Reads the file behind EncryptedSharedPreferences as plain strings; no label, host or
        // password may appear in clear text, so both keys and values must be encrypted.
        val raw = RuntimeEnvironment.getApplication().getSharedPreferences("agents_encrypted", Context.MODE_PRIVATE).all.toString()
        for (clear in listOf("Home", "home.agents.example", "s3cret pw", "hunter2")) assertFalse(clear, raw.contains(clear))
    }

    @Test
    fun formRefusesMissingFieldsAndUrlsThatAreNotHttpsWithAHost() {
        val screen = agentList()
        // Each triple blanks one required field; the username is always "u", since an empty
        // username was shown above to be allowed.
        for ((label, url, password) in listOf(Triple("", "https://a.example", "pw"), Triple("A", "", "pw"), Triple("A", "https://a.example", ""))) {
            val form = screen.addAgent(label, url, "u", password)
            assertEquals(form.getString(R.string.error_missing_fields), form.text(R.id.error_message))
            assertFalse(form.isFinishing)
        }
        // Refused in turn: the http scheme, an https URL with no host, and a host containing a
        // space; the URL is the assertion message so a failure names the case.
        for (url in listOf("http://a.example", "https:///path", "https://a b.example")) {
            val form = screen.addAgent("A", url, "u", "pw")
            assertEquals(url, form.getString(R.string.error_invalid_url), form.text(R.id.error_message))
            assertFalse(form.isFinishing)
        }
        // None of the refused attempts may have left an agent behind.
        assertTrue(AgentRepository(screen.get()).list().isEmpty())
    }

    @Test
    fun editChangesTheSameAgentFromAPrefilledForm() {
        val screen = agentList()
        screen.addAgent("Home", "https://home.agents.example", "me", "pw")
        // Kept so the check below proves the edit updated this agent rather than adding a new one.
        val id = AgentRepository(screen.get()).list().single().id

        pickOption(screen.get().rows(R.id.agent_list).single(), R.id.action_edit)
        val form = screen.get().opened(AddAgentActivity::class.java).get()
        assertEquals(form.getString(R.string.edit_agent_title), form.title)
        assertEquals(form.getString(R.string.action_update), form.button(R.id.save_button).text.toString())
        assertEquals(listOf("Home", "https://home.agents.example", "me", "pw"),
            listOf(R.id.input_label, R.id.input_url, R.id.input_username, R.id.input_password).map { form.text(it) })
        form.type(R.id.input_label, "Cellar")
        form.type(R.id.input_url, "https://cellar.agents.example")
        form.button(R.id.save_button).performClick()
        // Gives the list the pause and resume it gets when the form closes over it, so the edited
        // values show.
        screen.pause().resume()

        assertEquals(listOf("Cellar" to "https://cellar.agents.example"), screen.get().labelsAndUrls())
        assertEquals(id, AgentRepository(screen.get()).list().single().id)
    }

    @Test
    fun deleteAsksFirstAndRefreshesAtOnce() {
        val screen = agentList()
        screen.addAgent("Home", "https://home.agents.example", "", "pw")

        // Runs Cancel and then Remove on the row and checks the list after each; the repository
        // must then be empty too.
        screen.get().deleteOnlyRow(R.id.agent_list)
        assertTrue(AgentRepository(screen.get()).list().isEmpty())
    }
}
