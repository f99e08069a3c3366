/*
 * Runs the balance top-up screen, with a card path and a crypto path. onCreate wires the buttons,
 * the amount chips and the input watcher, starts in card mode, and loads the balance and crypto
 * availability behind a fullscreen loader. A card top-up opens the returned payment link in a
 * browser. A crypto top-up creates an order, keeps its id, pay URL and wallet in fields, and polls
 * its status every 7 seconds until it is completed, failed or expired. The balance reloads on
 * resume and when the paid button is tapped.
 */
package online.solvolio.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.api.CryptoSymbolDto
import online.solvolio.app.databinding.ActivityTopupBinding

class TopupActivity : BaseActivity() {
    private lateinit var binding: ActivityTopupBinding
    private val app get() = KvantApp.instance

    /**
     * cryptoMode is the selected tab. cryptoEnabled starts false and is set only by
     * checkCryptoAvailability, so switching to crypto is refused until the server confirms it is
     * available.
     */
    private var cryptoMode = false
    private var cryptoEnabled = false
    private var symbols: List<CryptoSymbolDto> = emptyList()
    /**
     * Holds the tag of the checked symbol radio button. renderSymbols resets it whenever the list
     * is rebuilt.
     */
    private var selectedSymbolId: String? = null
    /**
     * These three fields come from the last successful crypto order, and nothing in this class
     * clears them. While an order id exists, setCryptoMode leaves the order box visible in card
     * mode.
     */
    private var activeCryptoOrderId: String? = null
    private var activePayUrl: String? = null
    private var activeWallet: String? = null
    /**
     * Holds at most one status-polling loop. startPolling cancels the previous loop and onDestroy
     * cancels the current one.
     */
    private var pollJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTopupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.tabCard.setOnClickListener { setCryptoMode(false) }
        binding.tabCrypto.setOnClickListener { setCryptoMode(true) }
        binding.topupButton.setOnClickListener { startTopup() }
        binding.paidButton.setOnClickListener { refreshBalance(true) }
        binding.copyWalletButton.setOnClickListener { copyWallet() }
        binding.openPayUrlButton.setOnClickListener { activePayUrl?.let { openUrl(it) } }

        setupAmountChips()
        // Typing by hand unchecks every amount chip. This is skipped while a chip writes its own
        // value into the field, so the chip that was just tapped stays checked.
        binding.amountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!syncingAmountFromChip) {
                    clearChipSelection()
                }
            }
        })

        // Applies card-tab styling first. Whether the crypto tab is visible is decided later,
        // inside refreshAll.
        setCryptoMode(false)
        refreshAll()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes quietly, for example after returning from a browser payment. On first start
        // this runs alongside the fetch launched by refreshAll.
        refreshBalance(false)
    }

    override fun onDestroy() {
        pollJob?.cancel()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The keyboard is dismissed before normal dispatch, and the event is never consumed here.
        if (shouldHideKeyboardOnTouch(ev)) {
            clearFocusAndHideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * True only while a chip's listener calls setText, so that the TextWatcher can tell
     * programmatic edits from typing.
     */
    private var syncingAmountFromChip = false

    /**
     * Makes the four chips single-select and copies the tapped chip's numeric tag into the input
     * with the cursor at the end. For example, tag "300" sets the text to "300" with the selection
     * at 3.
     */
    private fun setupAmountChips() {
        val chips = listOf(binding.chip100, binding.chip300, binding.chip500, binding.chip1000)
        chips.forEach { chip ->
            chip.setOnCheckedChangeListener { button, isChecked ->
                if (!isChecked) return@setOnCheckedChangeListener
                chips.filter { it !== button }.forEach { it.isChecked = false }
                // With a non-numeric tag, the other chips are already unchecked but the input text
                // is left unchanged.
                val value = (button.tag as? String)?.toIntOrNull() ?: return@setOnCheckedChangeListener
                syncingAmountFromChip = true
                binding.amountInput.setText(value.toString())
                binding.amountInput.setSelection(binding.amountInput.text?.length ?: 0)
                syncingAmountFromChip = false
            }
        }
    }

    private fun clearChipSelection() {
        listOf(binding.chip100, binding.chip300, binding.chip500, binding.chip1000).forEach {
            it.isChecked = false
        }
    }

    private fun refreshAll() {
        // refreshBalance starts its own coroutine and is not awaited, so the loader is hidden once
        // the crypto check finishes, not when the balance arrives.
        binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_topup_page))
        lifecycleScope.launch {
            refreshBalance(false)
            checkCryptoAvailability()
            binding.fullscreenLoader.root.setFullscreenLoading(false)
        }
    }

    /**
     * The flag also decides whether failures are reported. A silent refresh that fails leaves the
     * old balance text on screen.
     */
    private fun refreshBalance(showToastOnSuccess: Boolean) {
        lifecycleScope.launch {
            app.apiClient.fetchMe()
                .onSuccess { me ->
                    val balance = me.balanceRub ?: 0.0
                    binding.balanceText.text = "${formatMoney(balance)} ₽"
                    if (showToastOnSuccess) {
                        Toast.makeText(
                            this@TopupActivity,
                            getString(R.string.topup_balance_updated, formatMoney(balance)),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
                .onFailure { error ->
                    if (showToastOnSuccess) {
                        showStatus(error.message ?: "Ошибка загрузки баланса", true)
                    }
                }
        }
    }

    private suspend fun checkCryptoAvailability() {
        // A failed availability request counts as disabled.
        val enabled = app.apiClient.isCryptoEnabled().getOrDefault(false)
        cryptoEnabled = enabled
        binding.tabCrypto.visibility = if (enabled) View.VISIBLE else View.GONE
        // If crypto disappears while it is selected, the screen falls back to card mode before
        // returning.
        if (!enabled && cryptoMode) {
            setCryptoMode(false)
        }
        if (!enabled) return

        app.apiClient.fetchCryptoSymbols()
            .onSuccess { list ->
                symbols = list
                renderSymbols(list)
            }
            .onFailure {
                // If the symbol request fails, the list and its radio buttons are emptied, so
                // startCryptoTopup cannot offer a symbol.
                symbols = emptyList()
                binding.symbolsGroup.removeAllViews()
            }
    }

    /**
     * Enabling crypto when it is unavailable only shows a toast and changes no state. Otherwise
     * the checked state, colour and bold style of both tabs are set as mirror images.
     */
    private fun setCryptoMode(enabled: Boolean) {
        if (enabled && !cryptoEnabled) {
            Toast.makeText(this, R.string.topup_crypto_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        cryptoMode = enabled
        binding.tabCard.isChecked = !enabled
        binding.tabCrypto.isChecked = enabled
        binding.tabCard.setTextColor(
            ContextCompat.getColor(this, if (!enabled) R.color.kvant_tab_text_on else R.color.kvant_tab_text_off),
        )
        binding.tabCrypto.setTextColor(
            ContextCompat.getColor(this, if (enabled) R.color.kvant_tab_text_on else R.color.kvant_tab_text_off),
        )
        binding.tabCard.setTypeface(null, if (!enabled) Typeface.BOLD else Typeface.NORMAL)
        binding.tabCrypto.setTypeface(null, if (enabled) Typeface.BOLD else Typeface.NORMAL)
        binding.cryptoSection.visibility = if (enabled) View.VISIBLE else View.GONE
        // The card path reveals the paid button too, so in card mode it is hidden only when no
        // crypto order exists.
        if (!enabled && activeCryptoOrderId == null) {
            binding.cryptoOrderBox.visibility = View.GONE
            binding.paidButton.visibility = View.GONE
        }
    }

    private fun renderSymbols(list: List<CryptoSymbolDto>) {
        // Rebuilds the radio group from scratch and preselects the first symbol. An empty list
        // leaves no selection.
        binding.symbolsGroup.removeAllViews()
        selectedSymbolId = null
        list.forEach { symbol ->
            val radio = RadioButton(this).apply {
                id = View.generateViewId()
                text = symbolLabel(symbol)
                tag = symbol.id
                setTextColor(ContextCompat.getColor(this@TopupActivity, R.color.kvant_text))
                textSize = 15f
                setPadding(0, 18, 0, 18)
            }
            binding.symbolsGroup.addView(radio)
        }
        if (list.isNotEmpty()) {
            // The group has just been cleared and filled with RadioButtons, so child 0 is the
            // first symbol.
            val first = binding.symbolsGroup.getChildAt(0) as RadioButton
            binding.symbolsGroup.check(first.id)
            selectedSymbolId = first.tag as? String
        }
        // The listener is attached after the initial check, so that check does not fire it. That
        // is why selectedSymbolId is assigned by hand above.
        binding.symbolsGroup.setOnCheckedChangeListener { group, checkedId ->
            val btn = group.findViewById<RadioButton>(checkedId)
            selectedSymbolId = btn?.tag as? String
        }
    }

    /**
     * Builds a label such as shortName "USDT" with blockchain "TRC20" giving "USDT · TRC20". A
     * blank chain yields the coin alone, and the coin falls back from shortName to name to "COIN".
     */
    private fun symbolLabel(symbol: CryptoSymbolDto): String {
        val coin = symbol.shortName ?: symbol.name ?: "COIN"
        val chain = symbol.blockchain?.takeIf { it.isNotBlank() }
        return if (chain != null) "$coin · ${symbol.blockchain}" else coin
    }

    /**
     * Returns null for empty or non-integer text, such as "100.5", and for values outside
     * 19..5000. Both bounds are accepted: 19 and 5000 pass, 18 and 5001 fail.
     */
    private fun readAmount(): Int? {
        val raw = binding.amountInput.text?.toString()?.trim().orEmpty()
        val value = raw.toIntOrNull() ?: return null
        if (value < 19 || value > 5000) return null
        return value
    }

    private fun startTopup() {
        // The keyboard is hidden first. An invalid amount marks the field and shows an error
        // status, while a valid one clears the field error and routes by the current tab.
        clearFocusAndHideKeyboard()
        val amount = readAmount()
        if (amount == null) {
            binding.amountLayout.error = getString(R.string.topup_amount_invalid)
            showStatus(getString(R.string.topup_amount_invalid), true)
            return
        }
        binding.amountLayout.error = null

        if (cryptoMode) {
            startCryptoTopup(amount)
        } else {
            startCardTopup(amount)
        }
    }

    private fun startCardTopup(amount: Int) {
        // Disables the top-up button until the request returns. setBusy(false) runs after either
        // outcome because it follows the onSuccess/onFailure chain.
        setBusy(true)
        showStatus(getString(R.string.topup_opening), false)
        lifecycleScope.launch {
            app.apiClient.createCardTopup(amount)
                .onSuccess { response ->
                    val link = response.paymentLink
                    // A missing or blank link is reported as an error, and the paid button stays
                    // hidden.
                    if (!link.isNullOrBlank()) {
                        openUrl(link)
                        binding.paidButton.visibility = View.VISIBLE
                        showStatus("Оплатите в браузере. После оплаты нажмите «Я оплатил».", false)
                    } else {
                        showStatus("Нет ссылки на оплату", true)
                    }
                }
                .onFailure { error ->
                    showStatus(error.message ?: "Ошибка пополнения", true)
                }
            setBusy(false)
        }
    }

    private fun startCryptoTopup(amount: Int) {
        val symbolId = selectedSymbolId
        // The symbol is checked before the busy state is set, so a missing choice never shows the
        // loader.
        if (symbolId.isNullOrBlank()) {
            showStatus(getString(R.string.topup_choose_symbol), true)
            return
        }
        setBusy(true)
        showStatus(getString(R.string.topup_opening), false)
        lifecycleScope.launch {
            app.apiClient.createCryptoTopup(amount, symbolId)
                .onSuccess { response ->
                    activeCryptoOrderId = response.orderId
                    activePayUrl = response.payUrl
                    activeWallet = response.walletAddress
                    binding.cryptoOrderBox.visibility = View.VISIBLE
                    binding.paidButton.visibility = View.VISIBLE
                    binding.cryptoOrderTitle.text = getString(R.string.topup_crypto_waiting)
                    binding.walletAddressText.text = response.walletAddress ?: "—"
                    // Each action button appears only when its value is non-blank, while the
                    // wallet text shows "—" when the address is null.
                    binding.openPayUrlButton.visibility =
                        if (response.payUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                    binding.copyWalletButton.visibility =
                        if (response.walletAddress.isNullOrBlank()) View.GONE else View.VISIBLE

                    showStatus("Счёт создан. Оплатите и дождитесь зачисления.", false)
                    // Polling starts only when the server returned an order id.
                    response.orderId?.let { startPolling(it) }
                }
                .onFailure { error ->
                    showStatus(error.message ?: "Ошибка крипто-пополнения", true)
                }
            setBusy(false)
        }
    }

    /**
     * Waits 7 seconds before each check, so the first check comes 7 seconds after the order is
     * created. Status matching ignores case, and unknown statuses keep the waiting title. A failed
     * status request is ignored and the loop keeps going.
     */
    private fun startPolling(orderId: String) {
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            while (isActive) {
                delay(7000)
                app.apiClient.fetchCryptoStatus(orderId)
                    .onSuccess { statusResponse ->
                        when (statusResponse.status?.lowercase()) {
                            "completed" -> {
                                // Cancelling the loop's own job is cooperative. The rest of this
                                // branch still runs, and the loop stops at the next isActive or
                                // delay check.
                                pollJob?.cancel()
                                binding.cryptoOrderTitle.text = getString(R.string.topup_crypto_completed)
                                showStatus(getString(R.string.topup_crypto_completed), false)
                                refreshBalance(true)
                            }
                            "failed", "expired" -> {
                                pollJob?.cancel()
                                binding.cryptoOrderTitle.text = getString(R.string.topup_crypto_failed)
                                showStatus(getString(R.string.topup_crypto_failed), true)
                            }
                            else -> binding.cryptoOrderTitle.text = getString(R.string.topup_crypto_waiting)
                        }
                    }
            }
        }
    }

    private fun copyWallet() {
        // Does nothing when the last order carried no wallet address.
        val wallet = activeWallet ?: return
        val clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(ClipData.newPlainText("wallet", wallet))
        Toast.makeText(this, R.string.topup_copied, Toast.LENGTH_SHORT).show()
    }

    private fun openUrl(url: String) {
        // Tries a Custom Tab first. If launching it throws, it falls back to a plain ACTION_VIEW
        // intent for the same URL.
        try {
            CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(this, Uri.parse(url))
        } catch (_: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun setBusy(busy: Boolean) {
        // While busy, the loader is shown and the top-up button is disabled and dimmed to 0.6
        // alpha.
        binding.fullscreenLoader.root.setFullscreenLoading(busy, getString(R.string.loading_topup))
        binding.topupButton.isEnabled = !busy
        binding.topupButton.alpha = if (busy) 0.6f else 1f
    }

    private fun showStatus(message: String, isError: Boolean) {
        // The status line stays visible once shown. Errors are also raised as a long toast.
        binding.statusText.visibility = View.VISIBLE
        binding.statusText.text = message
        binding.statusText.setTextColor(
            ContextCompat.getColor(this, if (isError) R.color.kvant_danger else R.color.kvant_muted),
        )
        if (isError) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun formatMoney(value: Double): String {
        // Whole values print without decimals, so 150.0 becomes "150", while 150.5 becomes
        // "150.50". String.format follows the default locale, so the decimal separator can be a
        // comma.
        return if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(value)
    }
}
