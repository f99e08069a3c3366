/*
 * Lets the user move a subscription to another server node. onCreate reads the subscription id and
 * server title from the intent. If the VPN is connected it disconnects it first, then fetches the
 * migration targets and builds one radio button for each node that has a usable id. The chosen
 * node id is kept in selectedNodeId through each radio's tag. Confirming opens a dialog, then
 * calls the migrate API, and on success the screen finishes with RESULT_OK. A full-screen loader
 * covers each network step, and errors appear in messageText.
 */
package online.solvolio.app.ui

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.MigrationNodeDto
import online.solvolio.app.databinding.ActivityMigrateBinding
import online.solvolio.app.vpn.VpnUiState

class MigrateActivity : BaseActivity() {
    private lateinit var binding: ActivityMigrateBinding
    /**
     * Stays empty when the extra is missing; onCreate then stops before any VPN or network call.
     */
    private var subscriptionId: String = ""
    private var nodes: List<MigrationNodeDto> = emptyList()
    private var selectedNodeId: String? = null
    /**
     * Minimum free slots a node must report to be selectable; after a successful load it is never
     * below 1.
     */
    private var needSlots: Int = 1

    private val app: KvantApp get() = KvantApp.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMigrateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        subscriptionId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ID).orEmpty()
        val serverTitle = intent.getStringExtra(EXTRA_SERVER_TITLE).orEmpty()

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.serverText.text = serverTitle.ifBlank { getString(R.string.migrate_title) }
        binding.confirmButton.setOnClickListener { confirmMigrate() }

        // Without a subscription id, nothing can be fetched or migrated, so the screen only shows
        // an error and keeps confirm disabled.
        if (subscriptionId.isBlank()) {
            showMessage(getString(R.string.migrate_error_generic), isError = true)
            binding.confirmButton.isEnabled = false
            return
        }

        binding.fullscreenLoader.root.setFullscreenLoading(
            true,
            getString(R.string.loading_migrate_disconnect),
        )
        // ensureVpnDisconnected suspends until the disconnect returns, so the targets are
        // requested only afterwards; loadTargets then replaces the loader text.
        lifecycleScope.launch {
            ensureVpnDisconnected()
            loadTargets()
        }
    }

    /**
     * Returns at once when already Disconnected. Otherwise runCatching swallows any failure from
     * disconnect, so callers carry on whatever the outcome.
     */
    private suspend fun ensureVpnDisconnected() {
        val session = app.vpnController.session.value
        if (session.state == VpnUiState.Disconnected) return
        runCatching { app.vpnController.disconnect() }
    }

    private fun loadTargets() {
        binding.emptyNodes.visibility = View.GONE
        binding.fullscreenLoader.root.setFullscreenLoading(
            true,
            getString(R.string.loading_migrate_targets),
        )

        lifecycleScope.launch {
            val result = app.apiClient.fetchMigrationTargets(subscriptionId)
            // The loader is hidden as soon as the result arrives, on success and on failure alike.
            binding.fullscreenLoader.root.setFullscreenLoading(false)
            result
                .onSuccess { data ->
                    needSlots = (data.needSlots ?: 1).coerceAtLeast(1)
                    val current = data.currentNodeName?.takeIf { it.isNotBlank() }
                    binding.currentNodeText.text = if (current != null) {
                        getString(R.string.migrate_current_node, current)
                    } else {
                        getString(R.string.migrate_current_node_unknown)
                    }
                    // Drops nodes whose resolvedId is null or blank, so every radio button gets a
                    // non-blank tag.
                    nodes = data.nodes.filter { !it.resolvedId().isNullOrBlank() }
                    renderNodes(nodes)
                    // renderNodes has already disabled confirm; an empty list also shows the
                    // empty-state view.
                    if (nodes.isEmpty()) {
                        binding.emptyNodes.visibility = View.VISIBLE
                        binding.confirmButton.isEnabled = false
                    }
                }
                .onFailure { error ->
                    binding.emptyNodes.visibility = View.VISIBLE
                    binding.confirmButton.isEnabled = false
                    showMessage(error.message ?: getString(R.string.migrate_no_nodes), isError = true)
                }
        }
    }

    private fun renderNodes(items: List<MigrationNodeDto>) {
        // The group is rebuilt from scratch, and confirm stays off until the user checks a radio.
        binding.nodesGroup.removeAllViews()
        selectedNodeId = null
        binding.confirmButton.isEnabled = false

        items.forEach { node ->
            val id = node.resolvedId() ?: return@forEach
            // freeSlots is preferred and slots is the fallback; if both are null, the label has no
            // count and the node stays enabled.
            val free = node.freeSlots ?: node.slots
            val title = node.displayName().ifBlank { id }
            val label = buildString {
                append(title)
                if (free != null) {
                    append(" · ")
                    append(getString(R.string.migrate_slots_free, free))
                }
            }
            // Nodes without enough free slots are shown but cannot be chosen
            val enabled = free == null || free >= needSlots

            val radio = RadioButton(this).apply {
                // A generated id lets the group report checkedId, and the tag carries the node id
                // that the listener reads back.
                this.id = View.generateViewId()
                text = label
                tag = id
                isEnabled = enabled
                setTextColor(
                    ContextCompat.getColor(
                        this@MigrateActivity,
                        if (enabled) R.color.kvant_text else R.color.kvant_muted,
                    ),
                )
                textSize = 16f
                setPadding(0, 24, 0, 24)
            }
            binding.nodesGroup.addView(radio)
        }

        // Each check stores the tag as the selection, enables confirm only for a non-blank id and
        // hides any earlier message.
        binding.nodesGroup.setOnCheckedChangeListener { group, checkedId ->
            val radio = group.findViewById<RadioButton>(checkedId)
            selectedNodeId = radio?.tag as? String
            binding.confirmButton.isEnabled = !selectedNodeId.isNullOrBlank()
            binding.messageText.visibility = View.GONE
        }
    }

    private fun confirmMigrate() {
        val targetId = selectedNodeId
        // Guards the case where confirm is pressed with no node selected.
        if (targetId.isNullOrBlank()) {
            Toast.makeText(this, R.string.migrate_choose_node, Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.migrate_confirm_title)
            .setMessage(R.string.migrate_confirm_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.migrate_confirm) { _, _ ->
                performMigrate(targetId)
            }
            .show()
    }

    private fun performMigrate(targetNodeId: String) {
        binding.fullscreenLoader.root.setFullscreenLoading(
            true,
            getString(R.string.loading_migrate_action),
        )
        binding.confirmButton.isEnabled = false

        lifecycleScope.launch {
            // Runs the disconnect check again right before the request, in case the session is no
            // longer Disconnected by now.
            ensureVpnDisconnected()
            val result = app.apiClient.migrateSubscription(subscriptionId, targetNodeId)
            binding.fullscreenLoader.root.setFullscreenLoading(false)
            result
                .onSuccess {
                    Toast.makeText(
                        this@MigrateActivity,
                        R.string.migrate_success,
                        Toast.LENGTH_LONG,
                    ).show()
                    // RESULT_OK tells the launching screen that the migration went through.
                    setResult(RESULT_OK)
                    finish()
                }
                .onFailure { error ->
                    binding.confirmButton.isEnabled = !selectedNodeId.isNullOrBlank()
                    showMessage(
                        error.message ?: getString(R.string.migrate_error_generic),
                        isError = true,
                    )
                }
        }
    }

    /**
     * Shows the text in the shared message view, in the danger color for errors and the success
     * color otherwise.
     */
    private fun showMessage(text: String, isError: Boolean) {
        binding.messageText.visibility = View.VISIBLE
        binding.messageText.text = text
        binding.messageText.setTextColor(
            ContextCompat.getColor(
                this,
                if (isError) R.color.kvant_danger else R.color.kvant_success,
            ),
        )
    }

    companion object {
        const val EXTRA_DEVICE_ID = "deviceId"
        /**
         * Intent keys a caller uses to pass the subscription id and the title shown at the top.
         */
        const val EXTRA_SUBSCRIPTION_ID = "subscriptionId"
        const val EXTRA_SERVER_TITLE = "serverTitle"
    }
}
