/*
 * Shows the user's referral code, share link and stats, and lets a user with no referrer apply a
 * code. onCreate wires the buttons and calls refreshReferral, which fetches the profile and passes
 * it to renderReferral. renderReferral stores the normalized code in referralCode, which copy and
 * share read. Applying a code checks its format locally, sends it, and on success reruns
 * refreshReferral.
 */
package online.solvolio.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.MeResponse
import online.solvolio.app.databinding.ActivityReferralBinding

class ReferralActivity : BaseActivity() {
    private lateinit var binding: ActivityReferralBinding
    private val app: KvantApp
        get() = KvantApp.instance

    /**
     * Set only by renderReferral. It is null until a fetch succeeds or when the profile has no
     * code, and then copy and share return early.
     */
    private var referralCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReferralBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.copyReferralButton.setOnClickListener { copyReferralCode() }
        binding.shareReferralButton.setOnClickListener { shareReferral() }
        binding.applyReferralButton.setOnClickListener { applyReferralCode() }

        refreshReferral()
    }

    private fun refreshReferral() {
        binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_referral))
        lifecycleScope.launch {
            val result = app.apiClient.fetchMe()
            result.onSuccess { renderReferral(it) }
            result.onFailure { showStatus(it.message ?: "Ошибка загрузки реферальной программы", true) }
            // This runs after both result handlers, so the loader is hidden whether the fetch
            // succeeded or failed.
            binding.fullscreenLoader.root.setFullscreenLoading(false)
        }
    }

    private fun renderReferral(me: MeResponse) {
        // Trimmed and upper-cased so the shown, copied and shared code has one form, e.g. "
        // ab12cd34 " becomes "AB12CD34".
        referralCode = me.referralCode?.trim()?.uppercase()
        binding.referralCodeText.text = referralCode ?: "—"
        binding.referralLinkText.text = referralCode?.let { referralLink(it) } ?: ""
        val stats = me.referralStats
        if (stats == null) {
            binding.referralStatsText.text = "—"
            binding.referralNextTierText.text = ""
        } else {
            val lines = listOf(
                getString(R.string.referral_stats_invited, stats.referralsCount),
                getString(R.string.referral_stats_qualified, stats.qualifiedReferralsCount),
                getString(R.string.referral_stats_discount, stats.discountPercent),
            )
            binding.referralStatsText.text = lines.joinToString("\n")
            val tier = stats.nextTier
            // With no next tier the text is empty. A remaining count above zero shows the next
            // tier's percent and how many are still needed. Zero or a negative count shows the
            // max-tier message.
            binding.referralNextTierText.text = when {
                tier == null -> ""
                tier.remaining > 0 -> getString(
                    R.string.referral_next_tier,
                    tier.percent,
                    tier.remaining,
                )
                else -> getString(R.string.referral_max_tier)
            }
        }
        // A code can only be applied while the user has no referrer yet
        val canApply = me.referredByCode.isNullOrBlank()
        binding.applyReferralSection.visibility = if (canApply) View.VISIBLE else View.GONE
        // The field is filled only while it is empty, so text the user has typed survives a
        // refresh. The stored pending code is inserted without normalizing.
        if (canApply && binding.referralCodeInput.text.isNullOrBlank()) {
            app.tokenStore.pendingReferralCode?.let {
                binding.referralCodeInput.setText(it)
            }
        }
    }

    private fun referralLink(code: String): String = "https://invite.example/invite/$code"

    private fun copyReferralCode() {
        val code = referralCode ?: return
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", code))
        Toast.makeText(this, R.string.referral_copied, Toast.LENGTH_SHORT).show()
    }

    private fun shareReferral() {
        val code = referralCode ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_share_text, referralLink(code)))
        }
        startActivity(Intent.createChooser(intent, getString(R.string.referral_share)))
    }

    private fun applyReferralCode() {
        // Normalized the same way as in renderReferral. A null input becomes an empty string,
        // which then fails the regex.
        val code = binding.referralCodeInput.text?.toString()?.trim()?.uppercase().orEmpty()
        if (!REFERRAL_CODE_REGEX.matches(code)) {
            binding.referralInputLayout.error = getString(R.string.referral_code_format_error)
            return
        }
        binding.referralInputLayout.error = null
        // Disabled while the request runs so the code can't be sent twice. It is enabled again
        // only on failure, because success hides the whole section.
        binding.applyReferralButton.isEnabled = false
        lifecycleScope.launch {
            val result = app.apiClient.applyReferral(code)
            result.onSuccess {
                // Clearing the pending code keeps renderReferral from putting it back into the
                // input.
                app.tokenStore.pendingReferralCode = null
                binding.applyReferralSection.visibility = View.GONE
                showStatus(getString(R.string.referral_applied), false)
                refreshReferral()
            }
            result.onFailure {
                binding.applyReferralButton.isEnabled = true
                showStatus(it.message ?: getString(R.string.referral_apply_error), true)
            }
        }
    }

    /**
     * Both kinds of message go to statusText, in the danger or muted color. Errors also show as a
     * long toast.
     */
    private fun showStatus(message: String, isError: Boolean) {
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = message
        binding.statusText.setTextColor(
            ContextCompat.getColor(
                this,
                if (isError) R.color.kvant_danger else R.color.kvant_muted,
            ),
        )
        if (isError) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Matches exactly eight uppercase Latin letters or digits. Input is upper-cased before
         * matching, so lowercase typing still passes.
         */
        private val REFERRAL_CODE_REGEX = Regex("^[A-Z0-9]{8}$")
    }
}
