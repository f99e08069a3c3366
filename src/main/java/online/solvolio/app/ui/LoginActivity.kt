/*
 * Signs a user in or registers them by email and password, then opens the configs screen after
 * login or onboarding after registration. onCreate first saves any referral code from an https
 * deep link into the token store, then skips straight to configs when a session already exists.
 * One form serves both modes: setRegisterMode swaps labels, visible fields and keyboard actions,
 * and submit validates input before calling the API in lifecycleScope. A pending referral code is
 * sent with the registration, or applied after a login before configs opens.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.databinding.ActivityLoginBinding

class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding
    private val app: KvantApp get() = KvantApp.instance
    /**
     * Written only by setRegisterMode. submit and the editor-action listeners read it to decide
     * validation, the API call and which field's Done key submits.
     */
    private var isRegisterMode = false

    companion object {
        private const val REFERRAL_HOST = "invite.example"
        /**
         * Exactly eight uppercase letters or digits. Input is uppercased before matching, so
         * "ab12cd34" is accepted as "AB12CD34".
         */
        private val REFERRAL_CODE_REGEX = Regex("^[A-Z0-9]{8}$")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs before the login check, so a link opened while already logged in is still stored
        // for a later login.
        captureReferralIntent(intent)

        if (app.tokenStore.isLoggedIn()) {
            openConfigs()
            return
        }

        // A clickable, focusable root lets a tap on empty space take focus from the fields and
        // dismiss the keyboard.
        binding.root.isClickable = true
        binding.root.isFocusableInTouchMode = true
        binding.root.setOnClickListener { clearFocusAndHideKeyboard() }
        binding.emailInput.setText(app.tokenStore.email ?: "")

        binding.tabLogin.setOnClickListener { setRegisterMode(false) }
        binding.tabRegister.setOnClickListener { setRegisterMode(true) }
        binding.switchModeText.setOnClickListener { setRegisterMode(!isRegisterMode) }
        binding.forgotPasswordText.setOnClickListener { openForgotPassword() }
        binding.primaryButton.setOnClickListener {
            clearFocusAndHideKeyboard()
            submit()
        }
        // In register mode the password field's IME action is Next, so this returns false and the
        // keyboard's normal focus move to the confirm field happens.
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
            if (!isRegisterMode && actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocusAndHideKeyboard()
                submit()
                true
            } else {
                false
            }
        }
        // The referral field is the last field in register mode, so its Done key submits.
        binding.referralInput.setOnEditorActionListener { _, actionId, _ ->
            if (isRegisterMode && actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocusAndHideKeyboard()
                submit()
                true
            } else {
                false
            }
        }
        // Moves focus to the referral field explicitly on Next.
        binding.passwordConfirmInput.setOnEditorActionListener { _, actionId, _ ->
            if (isRegisterMode && actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.referralInput.requestFocus()
                true
            } else {
                false
            }
        }

        // A pending code opens the register tab with the code filled in and the invite banner
        // shown.
        setRegisterMode(app.tokenStore.pendingReferralCode != null)
        app.tokenStore.pendingReferralCode?.let { code ->
            binding.referralInput.setText(code)
            binding.referralInviteBanner.visibility = View.VISIBLE
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard is hidden before the event is passed on, so the touched view still receives
        // it.
        if (shouldHideKeyboardOnTouch(ev)) {
            clearFocusAndHideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun setRegisterMode(register: Boolean) {
        isRegisterMode = register
        // Errors from the previous mode are cleared so they do not linger after a switch.
        clearFieldErrors()
        hideError()

        binding.tabLogin.isChecked = !register
        binding.tabRegister.isChecked = register
        binding.tabLogin.setTextColor(
            ContextCompat.getColor(this, if (!register) R.color.kvant_tab_text_on else R.color.kvant_tab_text_off),
        )
        binding.tabRegister.setTextColor(
            ContextCompat.getColor(this, if (register) R.color.kvant_tab_text_on else R.color.kvant_tab_text_off),
        )
        binding.tabLogin.setTypeface(null, if (!register) Typeface.BOLD else Typeface.NORMAL)
        binding.tabRegister.setTypeface(null, if (register) Typeface.BOLD else Typeface.NORMAL)
        binding.subtitleText.setText(if (register) R.string.auth_register_subtitle else R.string.auth_login_subtitle)
        binding.passwordConfirmLayout.visibility = if (register) View.VISIBLE else View.GONE
        binding.referralLayout.visibility = if (register) View.VISIBLE else View.GONE
        binding.forgotPasswordText.visibility = if (register) View.GONE else View.VISIBLE
        binding.primaryButton.setText(if (register) R.string.sign_up else R.string.sign_in)
        binding.switchModeText.setText(if (register) R.string.switch_to_login else R.string.switch_to_register)
        binding.passwordInput.imeOptions =
            if (register) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
    }

    private fun submit() {
        clearFieldErrors()
        hideError()
        // The email is trimmed but the password is not, so spaces in a password count toward its
        // length.
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString().orEmpty()
        val passwordConfirm = binding.passwordConfirmInput.text?.toString().orEmpty()
        // If the field is blank, the stored pending code is used instead.
        val referral = (binding.referralInput.text?.toString()?.trim().orEmpty())
            .ifBlank { app.tokenStore.pendingReferralCode.orEmpty() }

        // Checks run in order and stop at the first failure: empty fields, email format, password
        // length, then the confirm match in register mode only. For example, "abcde" has five
        // characters and fails the length check.
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.error_empty_fields))
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailLayout.error = getString(R.string.error_invalid_email)
            showError(getString(R.string.error_invalid_email))
            return
        }
        if (password.length < 6) {
            binding.passwordLayout.error = getString(R.string.error_short_password)
            showError(getString(R.string.error_short_password))
            return
        }
        if (isRegisterMode && password != passwordConfirm) {
            binding.passwordConfirmLayout.error = getString(R.string.error_password_mismatch)
            showError(getString(R.string.error_password_mismatch))
            return
        }

        setLoading(true)
        // The mode is captured before the coroutine starts, so the result is handled by the branch
        // that made the request.
        val registerMode = isRegisterMode
        lifecycleScope.launch {
            val result = if (registerMode) {
                // A blank referral is sent as null rather than as an empty string.
                app.apiClient.register(email, password, referral.takeIf { it.isNotBlank() })
            } else {
                app.apiClient.login(email, password)
            }
            // The loader is cleared before either the success or the failure branch runs.
            setLoading(false)
            result.onSuccess { resp ->
                app.tokenStore.token = resp.token
                app.tokenStore.email = email
                if (registerMode) {
                    app.tokenStore.pendingReferralCode = null
                    openOnboarding()
                } else {
                    // A new coroutine is needed because the onSuccess block is not a suspend
                    // context. Configs opens even if applying the referral fails; the code then
                    // stays pending.
                    lifecycleScope.launch {
                        applyPendingReferralAfterLogin()
                        openConfigs()
                    }
                }
            }.onFailure { err ->
                val fallback = getString(
                    if (registerMode) {
                        R.string.register_failed
                    } else {
                        R.string.login_failed
                    },
                )
                // The server's message is preferred, and the fallback is used when it is null or
                // blank.
                val raw = err.message?.takeIf { it.isNotBlank() } ?: fallback
                // The hint is appended when either substring appears, ignoring case. "cap" also
                // matches any longer word that contains it.
                val hint = if (raw.contains("робот", ignoreCase = true) || raw.contains("cap", ignoreCase = true)) {
                    "\nПройдите проверку на сайте или попросите mobile-bypass на API."
                } else {
                    ""
                }
                showError(raw + hint)
            }
        }
    }

    private fun openConfigs() {
        startActivity(Intent(this, ConfigsActivity::class.java))
        // Finishing removes login from the back stack. Forgot password below does not finish, so
        // Back returns here.
        finish()
    }

    private fun openForgotPassword() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    private fun openOnboarding() {
        startActivity(Intent(this, OnboardingActivity::class.java))
        finish()
    }

    private suspend fun applyPendingReferralAfterLogin() {
        // Does nothing when no code is pending. The code is cleared only after the server accepts
        // it.
        val code = app.tokenStore.pendingReferralCode ?: return
        app.apiClient.applyReferral(code).onSuccess {
            app.tokenStore.pendingReferralCode = null
        }.onFailure {
            Toast.makeText(this, R.string.referral_apply_error, Toast.LENGTH_LONG).show()
        }
    }

    private fun captureReferralIntent(intent: Intent?) {
        // An existing pending code is overwritten only by a valid new one. Invalid links leave it
        // unchanged.
        extractReferralCode(intent?.data)?.let { app.tokenStore.pendingReferralCode = it }
    }

    // Accepts https://<host>/invite/<code> and https://<host>/register?ref=<code>
    private fun extractReferralCode(uri: Uri?): String? {
        // The scheme and host must match exactly, so http links or other hosts yield null.
        if (uri == null || uri.scheme != "https" || uri.host != REFERRAL_HOST) return null
        // Trailing slashes are trimmed and extra segments are dropped. "/invite/ab12cd34/x" gives
        // "ab12cd34", which becomes "AB12CD34".
        val path = uri.path.orEmpty().trimEnd('/')
        val raw = when {
            path.startsWith("/invite/") -> path.removePrefix("/invite/").substringBefore('/')
            // A missing ref parameter gives null and so returns null.
            path == "/register" -> uri.getQueryParameter("ref")
            else -> null
        } ?: return null
        val code = raw.trim().uppercase()
        return if (REFERRAL_CODE_REGEX.matches(code)) code else null
    }

    private fun setLoading(value: Boolean) {
        binding.fullscreenLoader.root.setFullscreenLoading(value, getString(R.string.loading_auth))
        // Disabling the button and tabs while loading prevents a second submit or a mode switch
        // during the request.
        binding.primaryButton.isEnabled = !value
        binding.tabLogin.isEnabled = !value
        binding.tabRegister.isEnabled = !value
        binding.switchModeText.isEnabled = !value
        binding.primaryButton.alpha = if (value) 0.6f else 1f
    }

    private fun showError(message: String) {
        binding.errorBox.visibility = View.VISIBLE
        binding.errorText.text = message
        // Each error is shown both in the inline box and as a long toast.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun hideError() {
        binding.errorBox.visibility = View.GONE
        binding.errorText.text = ""
    }

    private fun clearFieldErrors() {
        binding.emailLayout.error = null
        binding.passwordLayout.error = null
        binding.passwordConfirmLayout.error = null
        binding.referralLayout.error = null
    }
}
