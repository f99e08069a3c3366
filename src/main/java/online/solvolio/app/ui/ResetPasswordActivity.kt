/*
 * Handles a password reset opened from a link. The token is read once in onCreate from the
 * launching intent's URI and kept in resetToken; if none is found, the save button is disabled. On
 * save, the two password fields are checked locally, then a lifecycleScope coroutine calls
 * apiClient.resetPassword. Success clears the token, shows a toast and restarts the task at the
 * login screen. Failure re-enables the button and shows a mapped error in the status text.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.databinding.ActivityResetPasswordBinding
import java.io.IOException
import java.util.Locale

class ResetPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityResetPasswordBinding
    /**
     * Stays null when the link carries no usable token, and is set back to null after a successful
     * reset, so a later save on this screen reports the token as missing.
     */
    private var resetToken: String? = null

    private val app: KvantApp
        get() = KvantApp.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.saveButton.setOnClickListener {
            clearFocusAndHideKeyboard()
            savePassword()
        }

        // Only the intent's data URI is read, so a query of "?token= abc " yields "abc", while
        // "?token=" or no token parameter leaves the save button disabled.
        resetToken = extractToken(intent?.data)
        if (resetToken.isNullOrBlank()) {
            showStatus(getString(R.string.password_reset_token_missing), true)
            binding.saveButton.isEnabled = false
        }
    }

    /**
     * The event is always passed on to super after the keyboard check, so views still receive the
     * touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (shouldHideKeyboardOnTouch(ev)) {
            clearFocusAndHideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun extractToken(uri: Uri?): String? {
        // Trimming happens before the blank check, so a token made only of spaces counts as
        // missing.
        return uri?.getQueryParameter("token")?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun savePassword() {
        // Copied to a local so the non-null smart cast holds inside the coroutine, since
        // resetToken is a mutable property.
        val token = resetToken
        if (token.isNullOrBlank()) {
            showStatus(getString(R.string.password_reset_token_missing), true)
            return
        }
        // Old errors are cleared first. Length is checked before the match, so a 4-character
        // password that also mismatches shows only the length error.
        binding.newPasswordLayout.error = null
        binding.confirmPasswordLayout.error = null
        val newPassword = binding.newPasswordInput.text?.toString().orEmpty()
        val confirm = binding.confirmPasswordInput.text?.toString().orEmpty()
        when {
            newPassword.length < 6 -> {
                binding.newPasswordLayout.error = getString(R.string.error_short_password)
                return
            }
            newPassword != confirm -> {
                binding.confirmPasswordLayout.error = getString(R.string.error_password_mismatch)
                return
            }
        }

        // The button stays disabled on success because openLogin clears this task.
        setLoading(true)
        lifecycleScope.launch {
            app.apiClient.resetPassword(token, newPassword)
                .onSuccess {
                    resetToken = null
                    Toast.makeText(
                        this@ResetPasswordActivity,
                        getString(R.string.password_reset_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    openLogin()
                }.onFailure { error ->
                    setLoading(false)
                    showStatus(errorMessage(error), true)
                }
        }
    }

    // Maps server and network errors to user-facing messages by matching keywords in the error text.
    private fun errorMessage(error: Throwable): String {
        val message = error.message.orEmpty()
        val normalized = message.lowercase(Locale.ROOT)
        return when {
            // Network failures, including a wrapped IOException cause, win even if the text
            // contains a keyword. Token keywords are tested before captcha keywords on the
            // lowercased text, while the fallback returns the message in its original case.
            error is IOException || error.cause is IOException -> getString(R.string.password_reset_network_error)
            normalized.contains("устар") ||
                normalized.contains("использова") ||
                normalized.contains("expired") ||
                normalized.contains("invalid token") -> getString(R.string.password_reset_token_expired)
            normalized.contains("робот") ||
                normalized.contains("captcha") ||
                normalized.contains("cap token") -> getString(R.string.password_reset_captcha_error)
            message.isNotBlank() -> message
            else -> getString(R.string.password_reset_error)
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.fullscreenLoader.root.setFullscreenLoading(loading, getString(R.string.loading_auth))
        binding.saveButton.isEnabled = !loading
        // Dims the button to 60% opacity while a request is in flight.
        binding.saveButton.alpha = if (loading) 0.6f else 1f
    }

    private fun showStatus(message: String, isError: Boolean) {
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = message
        binding.statusText.setTextColor(
            ContextCompat.getColor(
                this,
                if (isError) R.color.kvant_danger else R.color.kvant_success
            )
        )
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes this screen and everything below it, so
            // Back from login cannot return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
