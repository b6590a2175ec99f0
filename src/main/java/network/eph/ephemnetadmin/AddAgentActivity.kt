package network.eph.ephemnetadmin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.URI

/**
 * Add-a-new-agent screen — or, if an agent id was passed in, the "edit an
 * existing agent" screen, reusing the very same layout for both.
 */
class AddAgentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_agent)

        val repository = AgentRepository(this)

        val editingId = intent.getStringExtra(EXTRA_AGENT_ID)
        // An id whose entry can't be found leaves this null, so the screen silently falls back to
        // adding a new agent.
        val editingEntry = editingId?.let { repository.get(it) }

        val labelInput = findViewById<EditText>(R.id.input_label)
        val urlInput = findViewById<EditText>(R.id.input_url)
        val usernameInput = findViewById<EditText>(R.id.input_username)
        val passwordInput = findViewById<EditText>(R.id.input_password)
        val errorText = findViewById<TextView>(R.id.error_message)
        val saveButton = findViewById<Button>(R.id.save_button)

        if (editingEntry != null) {
            // Editing an existing entry: prefill the form and relabel the screen.
            title = getString(R.string.edit_agent_title)
            labelInput.setText(editingEntry.label)
            urlInput.setText(editingEntry.url)
            usernameInput.setText(editingEntry.username)
            passwordInput.setText(editingEntry.password)
            saveButton.setText(R.string.action_update)
        }

        // A plain https URL with a host, plus label, URL and password being
        // non-empty, is the only format check done here.
        saveButton.setOnClickListener {
            val label = labelInput.text.toString().trim()
            val url = urlInput.text.toString().trim()
            val username = usernameInput.text.toString().trim()
            // The password is not trimmed, so leading or trailing spaces are saved as part of it.
            val password = passwordInput.text.toString()

            // The username may be left empty; only label, URL and password are required.
            if (label.isEmpty() || url.isEmpty() || password.isEmpty()) {
                showError(errorText, getString(R.string.error_missing_fields))
                return@setOnClickListener
            }

            // URI() throws on malformed input; runCatching turns that into null so it is reported
            // as an invalid URL instead of crashing.
            val uri = runCatching { URI(url) }.getOrNull()
            if (uri == null || uri.scheme != "https" || uri.host.isNullOrEmpty()) {
                showError(errorText, getString(R.string.error_invalid_url))
                return@setOnClickListener
            }

            // The entry captured when the screen opened decides between update and add, so its id
            // is what gets overwritten.
            if (editingEntry != null) {
                repository.update(editingEntry.id, label, url, username, password)
            } else {
                repository.add(label, url, username, password)
            }
            // Closing returns to the list, which reloads from the repository when it resumes.
            finish()
        }
    }

    private fun showError(errorText: TextView, message: String) {
        errorText.text = message
        errorText.visibility = android.view.View.VISIBLE
    }

    companion object {
        private const val EXTRA_AGENT_ID = "agent_id"

        /** Intent for adding a brand-new agent. */
        fun addIntent(context: Context): Intent =
            Intent(context, AddAgentActivity::class.java)

        /** Intent for editing the agent with the given [agentId]. */
        fun editIntent(context: Context, agentId: String): Intent =
            Intent(context, AddAgentActivity::class.java)
                .putExtra(EXTRA_AGENT_ID, agentId)
    }
}
