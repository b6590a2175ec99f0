/*
 * Shows the stored agents in a RecyclerView fed from AgentRepository and sends row taps, edits and
 * the add button to other activities. The adapter starts empty and is refilled by refresh on every
 * onResume, so agents added or edited on another screen appear on return. A delete first asks for
 * confirmation, then removes the agent from the repository and refreshes directly.
 */
package network.eph.ephemnetadmin

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import android.os.Bundle

/**
 * Lists every stored agent, and shows an empty-state message when there
 * aren't any yet.
 */
class AgentListActivity : AppCompatActivity() {

    private lateinit var repository: AgentRepository
    private lateinit var adapter: AgentListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before onResume runs refresh, and it is, since onCreate always precedes
        // onResume.
        repository = AgentRepository(this)
        setContentView(R.layout.activity_agent_list)

        val list = findViewById<RecyclerView>(R.id.agent_list)
        list.layoutManager = LinearLayoutManager(this)
        adapter = AgentListAdapter(
            entries = emptyList(),
            onClick = { startActivity(AgentWebViewActivity.intentFor(this, it.id)) },
            onEdit = { startActivity(AddAgentActivity.editIntent(this, it.id)) },
            onDelete = { confirmDelete(it) },
        )
        list.adapter = adapter

        findViewById<FloatingActionButton>(R.id.add_agent_fab).setOnClickListener {
            startActivity(AddAgentActivity.addIntent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val entries = repository.list()
        adapter.update(entries)
        // The empty-state message is shown only when the repository returns no agents, and is
        // hidden again as soon as one exists.
        findViewById<View>(R.id.empty_message).visibility =
            if (entries.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun confirmDelete(entry: AgentEntry) {
        AlertDialog.Builder(this)
            .setTitle(entry.label)
            .setMessage("Remove this agent from the app? This only forgets it here — nothing changes on the agent itself.")
            .setPositiveButton("Remove") { _, _ ->
                repository.remove(entry.id)
                // Refreshing here updates the list right away, without waiting for another
                // onResume.
                refresh()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
