/*
 * Lets the user request a password reset by email. The field is prefilled with the stored email
 * and its format is checked locally. Only a valid address is sent to apiClient.forgotPassword
 * inside lifecycleScope. While the request runs, the fullscreen loader is shown and the submit
 * button is disabled, which blocks repeat submissions. The outcome appears in statusText, and
 * touches outside the focused field hide the keyboard.
 */
package online.solvolio.app.ui

import android.os.Bundle
import android.util.Patterns
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import java.io.IOException
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.databinding.ActivityForgotPasswordBinding

class ForgotPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding
    /**
     * KvantApp.instance is resolved on every access instead of being cached.
     */
    private val app get() = KvantApp.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        // With no stored email the field starts empty.
        binding.emailInput.setText(app.tokenStore.email.orEmpty())
        binding.submitButton.setOnClickListener {
            clearFocusAndHideKeyboard()
            submit()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (shouldHideKeyboardOnTouch(ev)) {
            clearFocusAndHideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun submit() {
        // Clears the previous error first, so a corrected address no longer shows the old message.
        binding.emailLayout.error = null
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailLayout.error = getString(R.string.error_invalid_email)
            return
        }

        setLoading(true)
        // The coroutine is bound to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            app.apiClient.forgotPassword(email)
                .onSuccess {
                    showStatus(getString(R.string.forgot_password_success), isError = false)
                }
                .onFailure { err ->
                    val msg = if (err is IOException || err.cause is IOException) {
                        getString(R.string.password_reset_network_error)
                    } else {
                        err.message ?: getString(R.string.forgot_password_error)
                    }
                    showStatus(msg, isError = true)
                }
            // This runs after either branch, so the loader and button are restored on both success
            // and failure.
            setLoading(false)
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.fullscreenLoader.root.setFullscreenLoading(
            loading,
            getString(R.string.loading_auth),
        )
        binding.submitButton.isEnabled = !loading
        binding.submitButton.alpha = if (loading) 0.6f else 1f
    }

    private fun showStatus(message: String, isError: Boolean) {
        binding.statusText.isVisible = true
        binding.statusText.text = message
        binding.statusText.setTextColor(
            ContextCompat.getColor(
                this,
                if (isError) R.color.kvant_danger else R.color.kvant_success,
            ),
        )
    }
}
