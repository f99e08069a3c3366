/*
 * Shows the user's support tickets as tappable cards, each with number, subject, localized status,
 * last message time and an unread badge, and passes the tapped ticket to onClick. submit replaces
 * the list and redraws it all. Statuses are matched in lower case against a fixed set, and any
 * unknown value is shown as received. ViewHolder is an inner class so each row can reach
 * statusLabel and the onClick callback.
 */
package online.solvolio.app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import online.solvolio.app.R
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.SupportTicketDto
import online.solvolio.app.databinding.ItemSupportTicketBinding

class SupportTicketsAdapter(
    private val onClick: (SupportTicketDto) -> Unit,
) : RecyclerView.Adapter<SupportTicketsAdapter.ViewHolder>() {
    private val items = mutableListOf<SupportTicketDto>()

    fun submit(data: List<SupportTicketDto>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSupportTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Lowercasing first lets "Resolved" map to the same label as "resolved"; an unrecognized
     * status such as "archived" is shown unchanged.
     */
    private fun statusLabel(context: Context, status: String): String = when (status.lowercase()) {
        "open" -> context.getString(R.string.support_status_open)
        "in_progress" -> context.getString(R.string.support_status_in_progress)
        // Shared with the color check in bind, so the waiting label and the warning color always
        // apply to the same status.
        STATUS_WAITING_USER -> context.getString(R.string.support_status_waiting_user)
        "resolved" -> context.getString(R.string.support_status_resolved)
        "closed" -> context.getString(R.string.support_status_closed)
        else -> status
    }

    inner class ViewHolder(private val binding: ItemSupportTicketBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(ticket: SupportTicketDto) {
            val context = binding.root.context
            binding.ticketNumberText.text = context.getString(R.string.support_ticket_number, ticket.ticketNumber)
            binding.subjectText.text = ticket.subject
            binding.statusText.text = statusLabel(context, ticket.status)
            binding.statusText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (ticket.status.lowercase() == STATUS_WAITING_USER) {
                        R.color.kvant_warning
                    } else {
                        R.color.kvant_muted
                    },
                ),
            )
            binding.lastMessageText.text = context.getString(
                R.string.support_last_message,
                DateFormats.dateTimeMsk(ticket.lastMessageAt),
            )
            // Both branches set visibility because holders are reused, and a row left VISIBLE by
            // an earlier ticket would otherwise keep a stale badge; a count of 0 or less hides it.
            if (ticket.userUnreadCount > 0) {
                binding.unreadBadge.visibility = View.VISIBLE
                binding.unreadBadge.text = ticket.userUnreadCount.toString()
            } else {
                binding.unreadBadge.visibility = View.GONE
            }
            // The listener is set again on each bind so a reused card reports the ticket it shows
            // now, not the one it showed before.
            binding.ticketCard.setOnClickListener { onClick(ticket) }
        }
    }

    companion object {
        private const val STATUS_WAITING_USER = "waiting_user"
    }
}
