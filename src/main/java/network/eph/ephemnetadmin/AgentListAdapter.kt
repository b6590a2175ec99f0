/*
 * Binds AgentEntry items to item_agent rows and passes user actions to the three callbacks
 * supplied by the list screen. update swaps in the whole list and redraws every row, so there is
 * no per-item diff or animation.
 */
package network.eph.ephemnetadmin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows each agent's [label] prominently, with its full [url] as the smaller
 * detail line underneath. Tapping a row opens it; each row's three-dot menu
 * offers edit/delete.
 */
class AgentListAdapter(
    entries: List<AgentEntry>,
    private val onClick: (AgentEntry) -> Unit,
    private val onEdit: (AgentEntry) -> Unit,
    private val onDelete: (AgentEntry) -> Unit,
) : RecyclerView.Adapter<AgentListAdapter.ViewHolder>() {

    /**
     * A var so that update can replace it; the constructor argument is only the initial content.
     */
    private var entries: List<AgentEntry> = entries

    fun update(newEntries: List<AgentEntry>) {
        entries = newEntries
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_agent, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = entries.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        holder.label.text = entry.label
        holder.url.text = entry.url
        // Listeners are reattached on every bind with the entry for that position, so a recycled
        // row always acts on the entry it currently shows.
        holder.itemView.setOnClickListener { onClick(entry) }
        // A new popup is built on each tap, anchored to the options button.
        holder.optionsButton.setOnClickListener { anchor ->
            PopupMenu(anchor.context, anchor).apply {
                inflate(R.menu.row_options_menu)
                setOnMenuItemClickListener {
                    // Returning true marks the click as handled; any other menu id returns false.
                    when (it.itemId) {
                        R.id.action_edit -> { onEdit(entry); true }
                        R.id.action_delete -> { onDelete(entry); true }
                        else -> false
                    }
                }
            }.show()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.agent_label)
        val url: TextView = view.findViewById(R.id.agent_url)
        val optionsButton: View = view.findViewById(R.id.options_button)
    }
}
