package network.eph.ephemnetadmin

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherShowsHomeScreenWhoseButtonsOpenBothLists() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The splash screen hands over to Theme.EphemNetAgentAdmin, whose action bar AppCompat sets up.
        assertNotNull(activity.supportActionBar)

        activity.findViewById<Button>(R.id.open_agents_button).performClick()
        assertEquals(AgentListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<Button>(R.id.open_domains_button).performClick()
        assertEquals(DomainListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
