/*
 * Collects a support request (subject, category, priority and message), checks it locally and
 * sends it through the app's API client in a coroutine tied to the activity's lifecycle. onCreate
 * wires the toolbar, the category dropdown and the send button, and the dropdown keeps
 * selectedCategory in step with the label the user picks, because CATEGORY_CODES and
 * CATEGORY_LABELS are matched by index. On success the activity returns RESULT_OK and closes. On
 * failure it re-enables the button and shows a status line, or on a 401 clears stored tokens and
 * restarts at the login screen.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.io.IOException
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.ApiHttpException
import online.solvolio.app.databinding.ActivitySupportCreateBinding

class SupportCreateActivity : BaseActivity() {
    private lateinit var binding: ActivitySupportCreateBinding
    private val app: KvantApp get() = KvantApp.instance

    /**
     * Starts as the first code to match the label preset in setupCategories; if the user never
     * opens the dropdown, "connection" is sent.
     */
    private var selectedCategory = CATEGORY_CODES.first()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportCreateBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        setupCategories()
        binding.sendButton.setOnClickListener { createTicket() }
    }

    private fun setupCategories() {
        val labels = CATEGORY_LABELS.map { getString(it) }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            labels,
        )
        binding.categoryInput.setAdapter(adapter)
        // Passing false sets the shown text without running the adapter's filter.
        binding.categoryInput.setText(labels.first(), false)
        // The position indexes both companion lists, so they must keep the same order and length
        // or the wrong code is sent.
        binding.categoryInput.setOnItemClickListener { _, _, position, _ ->
            selectedCategory = CATEGORY_CODES[position]
        }
    }

    private fun createTicket() {
        val subject = binding.subjectInput.text?.toString()?.trim().orEmpty()
        val message = binding.messageInput.text?.toString()?.trim().orEmpty()
        // Any checked id other than the low and high buttons, including none, falls back to
        // "normal".
        val priority = when (binding.priorityGroup.checkedRadioButtonId) {
            R.id.priorityLow -> "low"
            R.id.priorityHigh -> "high"
            else -> "normal"
        }
        binding.subjectLayout.error = null
        binding.messageLayout.error = null
        // Lengths are measured after trimming, so "  Hi  " counts as 2 and is rejected before any
        // request is made.
        if (subject.length !in 3..120) {
            binding.subjectLayout.error = getString(R.string.support_subject_error)
            return
        }
        if (message.isBlank() || message.length > 5000) {
            binding.messageLayout.error = getString(R.string.support_message_error)
            return
        }
        // Disabled so repeated taps cannot start a second request while this one is pending; only
        // the failure branch turns it back on.
        binding.sendButton.isEnabled = false
        binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_support_send))
        lifecycleScope.launch {
            app.apiClient.createSupportTicket(subject, selectedCategory, priority, message).fold(
                onSuccess = {
                    Toast.makeText(this@SupportCreateActivity, R.string.support_created, Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                },
                onFailure = { error ->
                    binding.sendButton.isEnabled = true
                    handleError(error)
                },
            )
            // Runs after either branch, so the loader is hidden on failure and also after finish()
            // on success.
            binding.fullscreenLoader.root.setFullscreenLoading(false)
        }
    }

    private fun handleError(error: Throwable) {
        val http = error as? ApiHttpException
        when {
            // A non-HTTP error leaves http null, so this case is skipped and the checks below
            // decide.
            http?.code == 401 -> goLogin()
            // Looks at the error itself and one level of cause, so a network error wrapped once
            // still gets the network message.
            error is IOException || error.cause is IOException ->
                showStatus(getString(R.string.support_error_network), true)
            else -> showStatus(error.message ?: getString(R.string.support_create_error), true)
        }
    }

    private fun showStatus(message: String, isError: Boolean) {
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = message
        binding.statusText.setTextColor(
            ContextCompat.getColor(
                this,
                if (isError) R.color.kvant_danger else R.color.kvant_muted,
            ),
        )
    }

    private fun goLogin() {
        app.tokenStore.clear()
        startActivity(Intent(this, LoginActivity::class.java))
        // Closes this activity and the ones below it in the task, so back does not return to
        // screens from the cleared session.
        finishAffinity()
    }

    companion object {
        private val CATEGORY_CODES = listOf("connection", "payment", "subscription", "refund", "referral", "account", "other")
        private val CATEGORY_LABELS = listOf(
            R.string.support_category_connection,
            R.string.support_category_payment,
            R.string.support_category_subscription,
            R.string.support_category_refund,
            R.string.support_category_referral,
            R.string.support_category_account,
            R.string.support_category_other,
        )
    }
}
