/*
 * Shows one support ticket's conversation and lets the user reply to it, close it or reopen it.
 * onResume loads the ticket and starts a loop that reloads it every 45 seconds until onPause
 * cancels the loop; a successful send or status change also triggers a reload. The
 * requestInProgress flag keeps fetches from overlapping, and each successful fetch stores the
 * ticket that toggleTicketStatus later reads. Failures from all requests go through handleError,
 * which sends the user to login, shows a not-found state, or shows a retryable message in
 * statusText.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.ApiHttpException
import online.solvolio.app.data.api.SupportTicketDto
import online.solvolio.app.databinding.ActivitySupportTicketBinding

class SupportTicketActivity : BaseActivity() {
  private lateinit var binding: ActivitySupportTicketBinding
  private lateinit var adapter: SupportMessagesAdapter
  private val app: KvantApp
    get() = KvantApp.instance
  /**
   * A missing extra becomes an empty string, which onCreate and onResume treat as having no
   * ticket.
   */
  private val ticketId: String by lazy { intent.getStringExtra(EXTRA_TICKET_ID).orEmpty() }
  /**
   * While a fetch is pending, further loadTicket calls return at once and are dropped, not queued.
   */
  private var requestInProgress = false
  private var pollingJob: Job? = null
  /**
   * Stays null until the first load succeeds, so onResume shows the fullscreen loader only then,
   * and toggleTicketStatus does nothing before it.
   */
  private var ticket: SupportTicketDto? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivitySupportTicketBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.toolbar.setNavigationOnClickListener { finish() }
    adapter = SupportMessagesAdapter()
    binding.messagesList.layoutManager = LinearLayoutManager(this)
    binding.messagesList.adapter = adapter
    binding.sendMessageButton.setOnClickListener { sendMessage() }
    binding.actionButton.setOnClickListener { toggleTicketStatus() }
    binding.statusText.setOnClickListener { loadTicket(showLoader = true) }
    // Without an id, retry is not offered, and onResume skips both loading and polling.
    if (ticketId.isBlank()) showError(getString(R.string.support_error_not_found), canRetry = false)
  }

  override fun onResume() {
    super.onResume()
    if (ticketId.isNotBlank()) {
      loadTicket(showLoader = ticket == null)
      startPolling()
    }
  }

  override fun onPause() {
    // This stops polling while the screen is in the background; onResume starts a fresh loop.
    pollingJob?.cancel()
    pollingJob = null
    super.onPause()
  }

  private fun startPolling() {
    pollingJob?.cancel()
    pollingJob = lifecycleScope.launch {
      while (isActive) {
        // The delay comes first because onResume has just started a load, so the first poll runs
        // 45 s later.
        delay(POLL_INTERVAL_MS)
        loadTicket(showLoader = false)
      }
    }
  }

  private fun loadTicket(showLoader: Boolean) {
    if (requestInProgress) return
    requestInProgress = true
    if (showLoader) binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_support_ticket))
    lifecycleScope.launch {
      val result = app.apiClient.fetchSupportTicket(ticketId)
      result.onSuccess {
        ticket = it
        renderTicket(it)
      }
      result.onFailure { handleError(it) }
      // Both flags are reset after success and after failure alike, so a failed load doesn't block
      // later polls.
      requestInProgress = false
      binding.fullscreenLoader.root.setFullscreenLoading(false)
    }
  }

  private fun renderTicket(value: SupportTicketDto) {
    binding.toolbar.title = getString(R.string.support_ticket_number, value.ticketNumber)
    binding.ticketSubjectText.text = value.subject
    binding.ticketStatusText.text = statusLabel(value.status)
    // Only waiting_user, compared case-insensitively, gets the warning colour.
    binding.ticketStatusText.setTextColor(
      ContextCompat.getColor(this, if (value.status.lowercase() == STATUS_WAITING_USER) R.color.kvant_warning else R.color.kvant_muted)
    )
    binding.actionButton.text = if (value.status.isClosed()) getString(R.string.support_reopen) else getString(R.string.support_close)
    binding.actionButton.isEnabled = true
    adapter.submit(value.messages)
    // The list scrolls to the last item on every render, silent polls included; an empty list is
    // skipped.
    if (value.messages.isNotEmpty()) binding.messagesList.scrollToPosition(value.messages.lastIndex)
    // A successful render hides any earlier error.
    binding.statusText.visibility = View.GONE
  }

  private fun sendMessage() {
    val text = binding.messageInput.text?.toString()?.trim().orEmpty()
    binding.messageLayout.error = null
    // The length limit applies after trimming, so surrounding spaces don't count toward 5,000.
    if (text.isBlank() || text.length > MAX_MESSAGE_LENGTH) {
      binding.messageLayout.error = getString(R.string.support_message_error)
      return
    }
    // Both callbacks re-enable the button, so extra taps can't start a second send meanwhile.
    binding.sendMessageButton.isEnabled = false
    lifecycleScope.launch {
      app.apiClient.sendSupportMessage(ticketId, text)
        .onSuccess {
          binding.messageInput.setText(null)
          binding.sendMessageButton.isEnabled = true
          // If a poll is already fetching, this reload is dropped, and the message shows once a
          // later load returns it.
          loadTicket(showLoader = false)
        }
        .onFailure {
          binding.sendMessageButton.isEnabled = true
          handleError(it)
        }
    }
  }

  private fun toggleTicketStatus() {
    val current = ticket ?: return
    binding.actionButton.isEnabled = false
    lifecycleScope.launch {
      // The choice uses the last fetched status, and "resolved" counts as closed, so it leads to
      // reopen.
      val result = if (current.status.isClosed()) {
        app.apiClient.reopenSupportTicket(ticketId)
      } else {
        app.apiClient.closeSupportTicket(ticketId)
      }
      // On success the button stays disabled until a later successful render re-enables it.
      result
        .onSuccess { loadTicket(showLoader = false) }
        .onFailure {
          binding.actionButton.isEnabled = true
          handleError(it)
        }
    }
  }

  private fun statusLabel(status: String): String = when (status.lowercase()) {
    "open" -> getString(R.string.support_status_open)
    STATUS_WAITING_USER -> getString(R.string.support_status_waiting_user)
    "in_progress" -> getString(R.string.support_status_in_progress)
    "resolved" -> getString(R.string.support_status_resolved)
    "closed" -> getString(R.string.support_status_closed)
    else -> status
  }

  private fun String.isClosed(): Boolean {
    return lowercase() == "closed" || lowercase() == "resolved"
  }

  private fun handleError(error: Throwable) {
    // On a 401, goLogin clears the stored tokens and returns to login.
    if (error is ApiHttpException && error.code == 401) {
      goLogin()
      return
    }
    if (error is ApiHttpException && error.code == 404) {
      showError(getString(R.string.support_error_not_found), canRetry = false)
      binding.actionButton.isEnabled = false
      binding.sendMessageButton.isEnabled = false
      return
    }
    // Network failures are caught both when thrown directly and when wrapped one level deep.
    if (error is IOException || error.cause is IOException) {
      showError(getString(R.string.support_error_network), canRetry = true)
      return
    }
    showError(error.message ?: getString(R.string.support_load_error), canRetry = true)
  }

  private fun showError(message: String, canRetry: Boolean) {
    binding.statusText.visibility = View.VISIBLE
    binding.statusText.text = if (canRetry) "$message\n\n${getString(R.string.support_retry_hint)}" else message
    binding.statusText.setTextColor(ContextCompat.getColor(this, R.color.kvant_danger))
    // Only a retryable error makes statusText tappable; its click listener from onCreate reloads
    // with the loader.
    binding.statusText.isClickable = canRetry
  }

  private fun goLogin() {
    app.tokenStore.clear()
    startActivity(Intent(this, LoginActivity::class.java))
    // finishAffinity also closes the activities below this one in the task, so Back can't reach
    // the ticket.
    finishAffinity()
  }

  companion object {
    const val EXTRA_TICKET_ID = "ticket_id"
    const val EXTRA_TICKET_NUMBER = "ticket_number"
    private const val MAX_MESSAGE_LENGTH = 5_000
    private const val POLL_INTERVAL_MS = 45_000L
    private const val STATUS_WAITING_USER = "waiting_user"
  }
}
