/*
 * Launches the app as the launcher would and checks that the home screen has an action bar and
 * that its two buttons start the agent and domain lists.
 */
package network.eph.ephemnetadmin

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsHomeScreenWhoseButtonsOpenBothLists() {
        val activity = home()
        // The splash screen hands over to Theme.EphemNetAgentAdmin, whose action bar AppCompat sets up.
        assertNotNull(activity.supportActionBar)
        // tap asserts the class of the started screen, so a button wired to the wrong screen fails
        // here.
        activity.tap(R.id.open_agents_button, AgentListActivity::class.java)
        activity.tap(R.id.open_domains_button, DomainListActivity::class.java)
    }
}
