/*
 * Checks the domain list and its add and edit form through the Screens.kt helpers, reading
 * DomainRepository for what was stored. As with agents, each save is followed by a pause and
 * resume of the list before its rows are read.
 */
package network.eph.ephemnetadmin

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainsTest {

    private fun domainList() = home().tap(R.id.open_domains_button, DomainListActivity::class.java)

    /**
     * The domain names of the visible rows, in row order.
     */
    private fun DomainListActivity.names() = rows(R.id.domain_list).map { it.findViewById<TextView>(R.id.domain_name).text.toString() }

    @Test
    fun emptyListShowsItsMessageAndThePortalButton() {
        val list = domainList().get()
        assertTrue(list.shown(R.id.empty_message))
        assertEquals(list.getString(R.string.empty_domains_message), list.text(R.id.empty_message))
        assertEquals(list.getString(R.string.open_owner_portal), list.text(R.id.open_portal_button))
        assertEquals(0, list.rows(R.id.domain_list).size)
    }

    @Test
    fun addedDomainsAreTrimmedAndShowAsRows() {
        val screen = domainList()
        // The padded domain and the token with a trailing newline must be stored trimmed; the
        // token is read from the repository because rows show only names.
        assertTrue(screen.addDomain("  example.org ", " tok-1\n").isFinishing)
        screen.addDomain("example.net", "tok-2")
        assertEquals(listOf("example.org", "example.net"), screen.get().names())
        assertFalse(screen.get().shown(R.id.empty_message))
        assertEquals("tok-1", DomainRepository(screen.get()).list().first().ownerToken)
    }

    @Test
    fun formRefusesAnEmptyDomainOrToken() {
        val screen = domainList()
        // A domain of spaces alone counts as empty, as it trims to nothing.
        for ((domain, token) in listOf("  " to "tok", "example.org" to "")) {
            val form = screen.addDomain(domain, token)
            assertEquals(form.getString(R.string.error_missing_domain_fields), form.text(R.id.error_message))
            assertFalse(form.isFinishing)
        }
        // Neither refused attempt may have stored a domain.
        assertTrue(DomainRepository(screen.get()).list().isEmpty())
    }

    @Test
    fun editChangesTheSameDomainFromAPrefilledForm() {
        val screen = domainList()
        screen.addDomain("example.org", "tok-1")
        // Kept to prove the edit changed this same entry, not a new one.
        val id = DomainRepository(screen.get()).list().single().id

        pickOption(screen.get().rows(R.id.domain_list).single(), R.id.action_edit)
        val form = screen.get().opened(AddDomainActivity::class.java).get()
        assertEquals(form.getString(R.string.edit_domain_title), form.title)
        assertEquals(form.getString(R.string.action_update), form.button(R.id.save_button).text.toString())
        assertEquals("example.org" to "tok-1", form.text(R.id.input_domain) to form.text(R.id.input_owner_token))
        form.type(R.id.input_domain, "example.com")
        form.button(R.id.save_button).performClick()
        // Stands in for the form closing over the list, so the list shows the edit.
        screen.pause().resume()

        assertEquals(listOf("example.com"), screen.get().names())
        assertEquals(id, DomainRepository(screen.get()).list().single().id)
    }

    @Test
    fun deleteAsksFirstAndRefreshesAtOnce() {
        val screen = domainList()
        screen.addDomain("example.org", "tok-1")

        // Cancel must keep the row and Remove must drop it at once; the store must then be empty.
        screen.get().deleteOnlyRow(R.id.domain_list)
        assertTrue(DomainRepository(screen.get()).list().isEmpty())
    }
}
