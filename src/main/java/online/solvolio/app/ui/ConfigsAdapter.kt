/*
 * Renders the list of ConfigItem rows as RecyclerView items. Each row shows the server title, the
 * expiry text, an optional days-left label and three buttons. The connect button's label and
 * enabled state come from the VpnSession that sessionProvider returns. The session is read again
 * on every bind, so rows only reflect a new session state after the caller triggers a rebind, for
 * example through submit. The adapter changes no state itself: clicks are handed back through
 * onToggle, onExtend and onMigrate.
 */
package online.solvolio.app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import online.solvolio.app.R
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.ConfigItem
import online.solvolio.app.databinding.ItemConfigBinding
import online.solvolio.app.vpn.VpnSession
import online.solvolio.app.vpn.VpnUiState

class ConfigsAdapter(
    private val sessionProvider: () -> VpnSession,
    private val onToggle: (ConfigItem) -> Unit,
    private val onExtend: (ConfigItem) -> Unit,
    private val onMigrate: (ConfigItem) -> Unit,
) : RecyclerView.Adapter<ConfigsAdapter.VH>() {

    /**
     * The backing list is changed only by submit. currentItems and deviceIdsForSubscription read
     * it, and currentItems returns a copy.
     */
    private val items = mutableListOf<ConfigItem>()

    /**
     * Copies the data into items, so later changes to the caller's list do not leak in.
     * notifyDataSetChanged then rebinds every row without diffing.
     */
    fun submit(data: List<ConfigItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** Текущий снимок списка. */
    fun currentItems(): List<ConfigItem> = items.toList()

    /** Идентификаторы устройств, чьи конфиги относятся к данной подписке. */
    fun deviceIdsForSubscription(subscriptionId: String): Set<String> =
        items
            .filter { it.subscriptionId == subscriptionId }
            .map { it.deviceId }
            .toSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemConfigBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The session is fetched per bind rather than stored, so each row uses the state that is
        // current when it is drawn.
        holder.bind(items[position], sessionProvider())
    }

    override fun getItemCount() = items.size

    inner class VH(private val binding: ItemConfigBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Keep the checks in this order: expiry first, then the session branches, then the
         * cross-row busy override, then the extend and migrate buttons.
         */
        fun bind(item: ConfigItem, session: VpnSession) {
            val ctx = binding.root.context
            // expired is computed once. It drives the meta text, the days label, the connect
            // branch and the migrate button.
            val expired = DateFormats.isExpired(item.expiresAt)
            binding.countryText.text = item.serverTitle
            binding.metaText.text = if (expired) {
                ctx.getString(R.string.expires_overdue, DateFormats.expiresMsk(item.expiresAt))
            } else {
                ctx.getString(R.string.expires, DateFormats.expiresMsk(item.expiresAt))
            }
            val daysLeft = DateFormats.daysRemaining(item.expiresAt)
            // The label appears only for an unexpired item with a positive count. If daysLeft is
            // 3, it shows the days_left plural for 3. If daysLeft is 0 or null, the label is
            // hidden.
            if (!expired && daysLeft != null && daysLeft > 0) {
                binding.daysLeftText.isVisible = true
                binding.daysLeftText.text = ctx.resources.getQuantityString(
                    R.plurals.days_left,
                    daysLeft.toInt(),
                    daysLeft.toInt(),
                )
            } else {
                binding.daysLeftText.isVisible = false
            }

            // busy is true while any device is connecting or disconnecting, not just the device in
            // this row.
            val busy = session.state == VpnUiState.Connecting || session.state == VpnUiState.Disconnecting
            // This is true for every state except Disconnected on this row's device, including
            // Connected. That exempts the row from the busy override at the end of the branch.
            val thisRowChanging = session.deviceId == item.deviceId &&
                session.state != VpnUiState.Disconnected
            val connectedHere = session.deviceId == item.deviceId &&
                session.state == VpnUiState.Connected

            // An expired row always gets the expired status and a disabled connect button,
            // whatever the session state.
            if (expired) {
                binding.statusBadge.isVisible = false
                binding.statusText.isVisible = true
                binding.statusText.text = ctx.getString(R.string.item_status_expired)
                binding.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.kvant_danger))
                binding.connectButton.text = ctx.getString(R.string.status_disconnected)
                binding.connectButton.isEnabled = false
            } else {
                when {
                    thisRowChanging && session.state == VpnUiState.Connecting -> {
                        binding.statusBadge.isVisible = false
                        binding.statusText.isVisible = true
                        binding.statusText.text = ctx.getString(R.string.item_status_connecting)
                        binding.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.kvant_accent))
                        binding.connectButton.text = ctx.getString(R.string.status_connecting)
                        binding.connectButton.isEnabled = false
                    }
                    thisRowChanging && session.state == VpnUiState.Disconnecting -> {
                        binding.statusBadge.isVisible = false
                        binding.statusText.isVisible = true
                        binding.statusText.text = ctx.getString(R.string.status_disconnecting)
                        binding.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.kvant_accent))
                        binding.connectButton.text = ctx.getString(R.string.status_disconnecting)
                        binding.connectButton.isEnabled = false
                    }
                    connectedHere -> {
                        binding.statusBadge.isVisible = true
                        binding.statusText.isVisible = true
                        binding.statusText.text = ctx.getString(R.string.item_status_connected)
                        binding.statusText.setTextColor(ContextCompat.getColor(ctx, R.color.kvant_accent))
                        binding.connectButton.text = ctx.getString(R.string.disconnect)
                        binding.connectButton.isEnabled = true
                    }
                    else -> {
                        binding.statusBadge.isVisible = false
                        binding.statusText.isVisible = false
                        binding.connectButton.text = ctx.getString(R.string.connect)
                        // A connect is offered only when the node is active, a non-blank config
                        // exists and no transition is in progress anywhere.
                        binding.connectButton.isEnabled = item.nodeActive && item.config.isNotBlank() && !busy
                    }
                }
                // Example: device A is Connecting. Row B has busy=true and thisRowChanging=false,
                // so its connect button is disabled even if the earlier branch enabled it.
                if (busy && !thisRowChanging) {
                    binding.connectButton.isEnabled = false
                }
            }

            binding.extendButton.isEnabled = item.nodeActive && !busy
            // Extend stays available for expired items, but migrate does not.
            binding.migrateButton.isEnabled = item.nodeActive && !busy && !expired

            // Listeners are replaced on every bind, so a recycled holder always reports the item
            // it currently shows.
            binding.connectButton.setOnClickListener { onToggle(item) }
            binding.extendButton.setOnClickListener { onExtend(item) }
            binding.migrateButton.setOnClickListener { onMigrate(item) }
        }
    }
}
