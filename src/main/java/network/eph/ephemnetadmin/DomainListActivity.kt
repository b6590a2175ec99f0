/*
 * The adapter starts empty and is filled from DomainRepository in onResume. Because it reloads on
 * every resume, domains added or edited in AddDomainActivity show up once the user returns.
 * Deleting goes through a confirmation dialog, then removes the entry and reloads.
 */
package network.eph.ephemnetadmin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

// Home screen: lists every domain saved on this device, with actions to add, edit
// or remove one, and a button that opens DomainWebViewActivity.
class DomainListActivity : AppCompatActivity() {

    /**
     * Both are assigned in onCreate, which runs before the first onResume calls refresh.
     */
    private lateinit var repository: DomainRepository
    private lateinit var adapter: DomainListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_domain_list)

        repository = DomainRepository(this)
        val list = findViewById<RecyclerView>(R.id.domain_list)
        list.layoutManager = LinearLayoutManager(this)
        // No data is passed here; refresh fills the adapter when the activity resumes.
        adapter = DomainListAdapter(
            entries = emptyList(),
            onEdit = { entry -> startActivity(AddDomainActivity.editIntent(this, entry.id)) },
            onDelete = { entry -> confirmDelete(entry) }
        )
        list.adapter = adapter

        findViewById<FloatingActionButton>(R.id.add_domain_fab).setOnClickListener {
            startActivity(AddDomainActivity.addIntent(this))
        }

        findViewById<Button>(R.id.open_portal_button).setOnClickListener {
            startActivity(Intent(this, DomainWebViewActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and after every return from another screen, so the list matches what
        // is stored.
        refresh()
    }

    private fun refresh() {
        val domains = repository.list()
        adapter.update(domains)
        // The empty message shows only when no domain is saved, e.g. after removing the last one.
        findViewById<View>(R.id.empty_message).visibility =
            if (domains.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun confirmDelete(entry: DomainCredential) {
        // Removing only makes this device forget the domain.
        AlertDialog.Builder(this)
            .setTitle(entry.domain)
            .setMessage("Remove this domain from the app? This only forgets it here — nothing changes on the domain itself server-side.")
            .setPositiveButton("Remove") { _, _ ->
                repository.remove(entry.id)
                // A dialog does not pause the activity, so onResume will not reload the list;
                // refresh is called here instead.
                refresh()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
