/*
 * Test helpers that drive the real screens under Robolectric, which records started activities but
 * never creates them. home() launches the app. Every move is then a click followed by opened,
 * which takes the recorded intent and builds that activity through setup. addAgent and addDomain
 * fill in a form and then pause and resume the list controller, as returning from the form would.
 * rows lays out a RecyclerView so its children exist before they are read.
 */
package network.eph.ephemnetadmin

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import keystorestub.AndroidKeyStoreStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

// Moves through the app's screens as a user would, the way the app itself joins them.

/** Starts the app from the manifest's launcher entry, the Keystore stand-in installed first. */
fun home(): MainActivity {
    // Installed before the launch, so encrypted preferences read while the app starts find the
    // provider.
    AndroidKeyStoreStub.install()
    val app = RuntimeEnvironment.getApplication()
    // Fails here if the manifest declares no launcher entry.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Confirms the launcher entry points at MainActivity, not just any screen.
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
}

/** Clicks [id] and creates the screen that the click started, which must be a [T]. */
fun <T : Activity> Activity.tap(id: Int, screen: Class<T>): ActivityController<T> {
    findViewById<View>(id).performClick()
    return opened(screen)
}

fun <T : Activity> Activity.opened(screen: Class<T>): ActivityController<T> {
    // Takes one recorded start off the shadow, so each intent is read once; if nothing was started
    // the intent is null and the next line throws.
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    // setup runs create, start, post-create and resume, leaving the screen ready to use.
    return Robolectric.buildActivity(screen, intent).setup()
}

/** Fills in and saves the form that the list's add button opens, then returns to the list. */
fun ActivityController<AgentListActivity>.addAgent(label: String, url: String, username: String, password: String): AddAgentActivity {
    val form = get().tap(R.id.add_agent_fab, AddAgentActivity::class.java).get()
    form.type(R.id.input_label, label)
    form.type(R.id.input_url, url)
    form.type(R.id.input_username, username)
    form.type(R.id.input_password, password)
    form.button(R.id.save_button).performClick()
    // The list is paused and resumed as if the form had closed over it, so the saved entry shows.
    pause().resume()
    // The form is returned so callers can check isFinishing or its error text.
    return form
}

fun ActivityController<DomainListActivity>.addDomain(domain: String, token: String): AddDomainActivity {
    val form = get().tap(R.id.add_domain_fab, AddDomainActivity::class.java).get()
    form.type(R.id.input_domain, domain)
    form.type(R.id.input_owner_token, token)
    form.button(R.id.save_button).performClick()
    pause().resume()
    return form
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The rows that [id]'s RecyclerView shows, laid out as on a screen. */
fun Activity.rows(id: Int): List<View> {
    val list = findViewById<RecyclerView>(id)
    // A RecyclerView binds no child views until it is measured and laid out; the fixed 1080 by
    // 1920 frame does this, and only rows fitting that frame are returned.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Opens [row]'s options menu and picks [itemId] in it. */
fun pickOption(row: View, itemId: Int) {
    row.findViewById<View>(R.id.options_button).performClick()
    val menu = ShadowPopupMenu.getLatestPopupMenu()
    // Calls the popup's click listener directly with the chosen item instead of clicking a drawn
    // menu.
    shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
}

/** Deletes the only row of list [listId] from its options menu: Cancel keeps it, Remove takes it away at once. */
fun Activity.deleteOnlyRow(listId: Int) {
    // First pass answers Cancel and expects the row to stay; second answers Remove and expects
    // none.
    for ((answer, rowsLeft) in listOf(DialogInterface.BUTTON_NEGATIVE to 1, DialogInterface.BUTTON_POSITIVE to 0)) {
        pickOption(rows(listId).single(), R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
        // Runs the work the click posted to the main looper before the rows are counted.
        ShadowLooper.idleMainLooper()
        assertEquals(rowsLeft, rows(listId).size)
    }
    // Removing the last row must bring back the empty-list message.
    assertTrue(shown(R.id.empty_message))
}

fun Activity.button(id: Int): Button = findViewById(id)
