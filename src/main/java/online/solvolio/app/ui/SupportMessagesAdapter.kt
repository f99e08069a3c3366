/*
 * Shows a list of support messages, with each row giving the author role, the formatted creation
 * time and the text. submit replaces the whole list and redraws every row, and rows take their
 * data from the adapter's own copy.
 */
package online.solvolio.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import online.solvolio.app.R
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.SupportMessageDto
import online.solvolio.app.databinding.ItemSupportMessageBinding

class SupportMessagesAdapter : RecyclerView.Adapter<SupportMessagesAdapter.ViewHolder>() {
    private val items = mutableListOf<SupportMessageDto>()

    /**
     * The elements are copied into items, so later changes to the caller's list do not reach the
     * adapter until submit is called again.
     */
    fun submit(data: List<SupportMessageDto>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSupportMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(private val binding: ItemSupportMessageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(message: SupportMessageDto) {
            val context = binding.root.context
            // Only "admin" in any letter case counts as staff; any other value, such as "system",
            // is labelled and colored as the user.
            val isAdmin = message.authorType.equals("admin", ignoreCase = true)
            binding.authorText.text = if (isAdmin) {
                context.getString(R.string.support_author_admin)
            } else {
                context.getString(R.string.support_author_user)
            }
            binding.authorText.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isAdmin) R.color.kvant_accent else R.color.kvant_primary,
                ),
            )
            // The timestamp is formatted entirely by DateFormats.dateTimeMsk.
            binding.dateText.text = DateFormats.dateTimeMsk(message.createdAt)
            binding.textText.text = message.text
        }
    }
}
