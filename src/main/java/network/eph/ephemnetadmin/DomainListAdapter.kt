/*
 * Binds DomainCredential entries to rows that show each domain name. Each row has an options
 * button whose popup menu hands that row's entry to the onEdit or onDelete callback. The adapter
 * changes no stored data, and callers push fresh lists through update.
 */
package network.eph.ephemnetadmin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class DomainListAdapter(
    private var entries: List<DomainCredential>,
    private val onEdit: (DomainCredential) -> Unit,
    private val onDelete: (DomainCredential) -> Unit,
) : RecyclerView.Adapter<DomainListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.domain_name)
        val optionsButton: View = view.findViewById(R.id.options_button)
    }

    /**
     * Swaps in the whole new list and marks every row as changed, so all visible rows are rebound
     * with no diffing.
     */
    fun update(newEntries: List<DomainCredential>) {
        entries = newEntries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_domain, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val e = entries[position]
        holder.name.text = e.domain
        // The listener captures the entry fetched at bind time, so the callbacks receive the
        // credential this row showed when it was last bound.
        holder.optionsButton.setOnClickListener { v ->
            val popup = PopupMenu(v.context, v)
            popup.inflate(R.menu.row_options_menu)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_edit -> { onEdit(e); true }
                    R.id.action_delete -> { onDelete(e); true }
                    else -> false
                }
            }
            popup.show()
        }
    }

    override fun getItemCount() = entries.size
}
