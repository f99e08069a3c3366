/*
 * Lists the user's support tickets with their unread total, and opens a ticket on tap or the
 * create screen from a button. Every reload goes through loadTickets, whether it comes from
 * resume, swipe, retry or a successful create. loadTickets fills either the list or an error state
 * that has a retry button. A rejected session (HTTP 401) clears the stored token and restarts at
 * login.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.IOException
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.ApiHttpException
import online.solvolio.app.databinding.ActivitySupportBinding

class SupportActivity : BaseActivity() {
    private lateinit var binding: ActivitySupportBinding
    private lateinit var adapter: SupportTicketsAdapter
    private val app: KvantApp get() = KvantApp.instance

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API requires. Only a RESULT_OK return reloads the list; a cancelled create leaves it as is.
     */
    private val createLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) loadTickets()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // A tapped ticket is opened with startActivity, not for a result; the list refreshes
        // through onResume when the user comes back.
        adapter = SupportTicketsAdapter { ticket ->
            startActivity(
                Intent(this, SupportTicketActivity::class.java).apply {
                    putExtra(SupportTicketActivity.EXTRA_TICKET_ID, ticket.id)
                    putExtra(SupportTicketActivity.EXTRA_TICKET_NUMBER, ticket.ticketNumber)
                },
            )
        }
        binding.ticketsList.layoutManager = LinearLayoutManager(this)
        binding.ticketsList.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { loadTickets() }
        binding.retryButton.setOnClickListener { loadTickets() }
        binding.createButton.setOnClickListener {
            createLauncher.launch(Intent(this, SupportCreateActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return, so read tickets lose their unread badge.
        loadTickets()
    }

    private fun loadTickets() {
        // A pull-to-refresh already shows its own spinner, so the fullscreen loader appears only
        // for the other triggers. Both are cleared once the request ends, whatever its outcome.
        if (!binding.swipeRefresh.isRefreshing) {
            binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_support))
        }
        lifecycleScope.launch {
            val result = app.apiClient.fetchSupportTickets()
            binding.fullscreenLoader.root.setFullscreenLoading(false)
            binding.swipeRefresh.isRefreshing = false
            result.onSuccess { page ->
                adapter.submit(page.items)
                // Example: an unreadCount of 3 gives the formatted count text, while 0 or less
                // gives the no-unread text.
                binding.unreadText.text = if (page.unreadCount > 0) {
                    getString(R.string.support_unread_count, page.unreadCount)
                } else {
                    getString(R.string.support_no_unread)
                }
                // Reset on success because an earlier failure may have replaced the text with an
                // error message.
                binding.emptyText.text = getString(R.string.support_empty)
                binding.emptyState.isVisible = page.items.isEmpty()
                binding.retryButton.isVisible = false
            }
            result.onFailure { error ->
                if (error is ApiHttpException && error.code == 401) {
                    goLogin()
                    return@onFailure
                }
                // A network failure gets a fixed message whether it is thrown directly or wrapped
                // as the cause. Any other error shows its own message, or a generic text when it
                // has none.
                binding.emptyText.text = if (error is IOException || error.cause is IOException) {
                    getString(R.string.support_error_network)
                } else {
                    error.message ?: getString(R.string.support_load_error)
                }
                binding.emptyState.isVisible = true
                binding.retryButton.isVisible = true
            }
        }
    }

    /**
     * Clears the stored session first, then opens login and finishes every activity of this task,
     * so back cannot return to signed-in screens.
     */
    private fun goLogin() {
        app.tokenStore.clear()
        startActivity(Intent(this, LoginActivity::class.java))
        finishAffinity()
    }
}
