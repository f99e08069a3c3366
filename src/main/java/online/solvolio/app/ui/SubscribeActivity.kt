/*
 * Lets the user pick a country and a plan, then buys a new subscription or extends the one already
 * held for that country. loadData fills the screen once with the balance, owned subscriptions,
 * countries and plans; countries and plans become radio buttons whose tags hold their codes.
 * Checking a radio sets selectedCountry or selectedPlan and calls updateSummary, which shows the
 * confirm button only when both are set. confirm picks subscribe or extend from ownedByCountry,
 * and on success closes with RESULT_OK; new purchases first wait for their config. Failures are
 * shown in messageText and the button is enabled again.
 */
package online.solvolio.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.CountryNames
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.CountryDto
import online.solvolio.app.data.api.InsufficientBalanceException
import online.solvolio.app.data.api.PlanDto
import online.solvolio.app.databinding.ActivitySubscribeBinding

class SubscribeActivity : BaseActivity() {

    private lateinit var binding: ActivitySubscribeBinding
    private val app: KvantApp get() = KvantApp.instance

    private var countries: List<CountryDto> = emptyList()
    private var plans: List<PlanDto> = emptyList()
    /**
     * Maps an uppercased country code to its subscription id. It is filled in loadData before the
     * radios are built, so renderCountries, updateSummary and confirm all see it. Whether a key is
     * present decides buy versus extend.
     */
    private var ownedByCountry: Map<String, String> = emptyMap()
    /**
     * Both hold radio tags (uppercased country code, plan code) and are set only by the group
     * listeners. They stay null until a radio is checked.
     */
    private var selectedCountry: String? = null
    private var selectedPlan: String? = null
    private var balance: Double = 0.0

    companion object {
        /**
         * Only these plan codes are shown, and their order here is the display order.
         */
        private val ALLOWED_PLANS = listOf("3d", "1m", "3m")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubscribeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.confirmButton.setOnClickListener { confirm() }
        binding.topupButton.setOnClickListener {
            startActivity(Intent(this, TopupActivity::class.java))
        }

        loadData()
    }

    /**
     * Refreshes the balance each time the screen returns to the foreground, for example after
     * TopupActivity closes. A failed fetch leaves the previous text.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            app.apiClient.fetchMe().onSuccess { me ->
                balance = me.balanceRub ?: 0.0
                binding.balanceText.text = "${formatMoney(balance)} ₽"
            }
        }
    }

    private fun loadData() {
        setLoading(true, R.string.loading_countries)
        binding.confirmButton.visibility = View.GONE

        // The calls run one after another in this coroutine. Config items are fetched before
        // rendering so owned countries can be marked. A failed config fetch counts as no
        // subscriptions, so every country is then offered as a new purchase.
        lifecycleScope.launch {
            app.apiClient.fetchMe().onSuccess { me ->
                balance = me.balanceRub ?: 0.0
                binding.balanceText.text = "${formatMoney(balance)} ₽"
            }.onFailure {
                binding.balanceText.text = "— ₽"
            }

            val configResult = app.apiClient.fetchConfigItems()
            val configs = configResult.getOrDefault(emptyList())
            // associate keeps the last item when two share a country, so one subscription id wins
            // per country.
            ownedByCountry = configs.associate { it.country.uppercase() to it.subscriptionId }

            val countriesResult = app.apiClient.fetchCountries()
            val plansResult = app.apiClient.fetchPlans(1)

            countriesResult.onSuccess { payload ->
                countries = payload.filter { !(it.country ?: it.code).isNullOrBlank() }
                renderCountries(countries)
            }.onFailure { e ->
                binding.emptyCountries.visibility = View.VISIBLE
                showMessage(e.message ?: getString(R.string.subscribe_no_countries), isError = true)
            }

            // Unknown plans are dropped and the rest are ordered by ALLOWED_PLANS. For example,
            // server order 3m, 3d, 1m becomes 3d, 1m, 3m.
            plansResult.onSuccess { list ->
                plans = list
                    .filter { it.plan in ALLOWED_PLANS }
                    .sortedBy { ALLOWED_PLANS.indexOf(it.plan) }
                renderPlans(plans)
            }.onFailure { e ->
                binding.emptyPlans.visibility = View.VISIBLE
                showMessage(e.message ?: getString(R.string.extend_no_plans), isError = true)
            }

            // Runs after both renders. If either list failed, the guard in updateSummary keeps the
            // confirm button hidden.
            updateSummary()
            setLoading(false)
        }
    }

    private fun setLoading(loading: Boolean, messageRes: Int = R.string.loading_default) {
        binding.fullscreenLoader.root.setFullscreenLoading(
            loading,
            if (loading) getString(messageRes) else null,
        )
        // Content is only revealed here, so the scroll view is shown once any load or request
        // ends.
        if (!loading) {
            binding.contentScroll.visibility = View.VISIBLE
        }
    }

    private fun renderCountries(list: List<CountryDto>) {
        binding.countriesGroup.removeAllViews()
        binding.emptyCountries.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

        for (c in list) {
            // Uppercased to match the ownedByCountry keys; entries without a code are skipped.
            val code = (c.country ?: c.code)?.uppercase() ?: continue
            val owned = ownedByCountry.containsKey(code)
            val text = buildString {
                append(CountryNames.countryLabel(code))
                append(" ($code)")
                if (owned) append(" · есть подписка")
            }
            val radio = RadioButton(this).apply {
                id = View.generateViewId()
                this.text = text
                tag = code
                setTextColor(ContextCompat.getColor(this@SubscribeActivity, R.color.kvant_text))
                textSize = 15f
                setPadding(0, 16, 0, 16)
            }
            binding.countriesGroup.addView(radio)
        }

        // Set before the initial check below, so that check also fills selectedCountry and
        // refreshes the summary.
        binding.countriesGroup.setOnCheckedChangeListener { group, checkedId ->
            selectedCountry = group.findViewById<RadioButton>(checkedId)?.tag as? String
            val code = selectedCountry
            binding.ownedHint.visibility = if (code != null && ownedByCountry.containsKey(code)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            updateSummary()
        }

        if (list.isNotEmpty()) {
            // Preselects the first country. Child 0 is a RadioButton because only radios are added
            // above.
            binding.countriesGroup.check((binding.countriesGroup.getChildAt(0) as RadioButton).id)
        }
    }

    private fun renderPlans(list: List<PlanDto>) {
        binding.plansGroup.removeAllViews()
        binding.emptyPlans.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

        for (plan in list) {
            val radio = RadioButton(this).apply {
                id = View.generateViewId()
                text = planLabel(plan)
                tag = plan.plan
                setTextColor(ContextCompat.getColor(this@SubscribeActivity, R.color.kvant_text))
                textSize = 15f
                setPadding(0, 16, 0, 16)
            }
            binding.plansGroup.addView(radio)
        }

        binding.plansGroup.setOnCheckedChangeListener { group, checkedId ->
            selectedPlan = group.findViewById<RadioButton>(checkedId)?.tag as? String
            updateSummary()
        }

        // Defaults to 1m when present: for [3d, 1m, 3m] the index is 1. Without 1m, indexOfFirst
        // gives -1 and takeIf falls back to 0.
        val defaultIndex = list.indexOfFirst { it.plan == "1m" }.takeIf { it >= 0 } ?: 0
        if (list.isNotEmpty()) {
            binding.plansGroup.check((binding.plansGroup.getChildAt(defaultIndex) as RadioButton).id)
        }
    }

    private fun planLabel(plan: PlanDto): CharSequence {
        // When days are missing they come from the plan code: 1m gives 30, 3m gives 90, 3d gives
        // 3, anything else 0.
        val days = plan.days ?: when (plan.plan) {
            "1m" -> 30
            "3m" -> 90
            "3d" -> 3
            else -> 0
        }
        // The shown price prefers price, then basePrice, else 0.
        val finalPrice = plan.price ?: plan.basePrice ?: 0.0
        val basePrice = plan.basePrice
        // toInt truncates, so 12.9 displays as 12 and a discount below 1 shows nothing.
        val discountPercent = (plan.discountPercent ?: 0.0).toInt()
        val builder = SpannableStringBuilder("$days дн. — ")
        // The muted, struck-through base price appears only when it exceeds the final one. For
        // example, base 300 and price 250 shows 300 crossed out before a bold 250.
        if (basePrice != null && basePrice > finalPrice) {
            val start = builder.length
            builder.append(getString(R.string.plans_base_price, formatMoney(basePrice)))
            builder.setSpan(StrikethroughSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@SubscribeActivity, R.color.kvant_muted)),
                start,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            builder.append("  ")
        }
        val pricePart = builder.length
        builder.append(getString(R.string.plans_base_price, formatMoney(finalPrice)))
        builder.setSpan(StyleSpan(Typeface.BOLD), pricePart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this@SubscribeActivity, R.color.kvant_primary)),
            pricePart,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        if (discountPercent > 0) {
            builder.append("  ")
            val discountStart = builder.length
            builder.append(getString(R.string.plans_discount, discountPercent))
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@SubscribeActivity, R.color.kvant_accent)),
                discountStart,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return builder
    }

    private fun selectedPlanDto(): PlanDto? = plans.find { it.plan == selectedPlan }

    private fun updateSummary() {
        val country = selectedCountry
        val plan = selectedPlanDto()
        // Any missing piece clears the text and hides the confirm button, so confirm can only be
        // reached with both selections present.
        if (country.isNullOrBlank() || plan == null || countries.isEmpty() || plans.isEmpty()) {
            binding.summaryText.text = ""
            binding.confirmButton.visibility = View.GONE
            return
        }
        // Unlike planLabel, days have no per-code fallback here, so a null shows as 0.
        val days = plan.days ?: 0
        val price = plan.price ?: plan.basePrice ?: 0.0
        val owned = ownedByCountry.containsKey(country)
        binding.summaryText.text = getString(
            R.string.subscribe_summary,
            CountryNames.countryLabel(country),
            "$days дн.",
        )
        // The label uses the same test as confirm: an owned country reads as extend and takes the
        // extend call.
        binding.confirmButton.text = if (owned) {
            getString(R.string.subscribe_extend, formatMoney(price))
        } else {
            getString(R.string.subscribe_buy, formatMoney(price))
        }
        binding.confirmButton.isEnabled = true
        binding.confirmButton.visibility = View.VISIBLE
    }

    private fun confirm() {
        val country = selectedCountry
        val plan = selectedPlan
        if (country.isNullOrBlank()) return
        if (plan.isNullOrBlank()) return
        binding.messageText.visibility = View.GONE
        setLoading(true, R.string.loading_subscribe)
        // Stays disabled until handleFailure enables it again, so a second tap cannot start a
        // parallel request. On success the activity finishes instead.
        binding.confirmButton.isEnabled = false

        lifecycleScope.launch {
            // No entry means a new subscription; an entry extends that subscription id.
            val existingSubId = ownedByCountry[country]
            if (existingSubId == null) {
                app.apiClient.subscribe(country, plan).onSuccess { result ->
                    waitForConfig(country)
                    finishSuccess(result.expiresAt)
                }.onFailure { handleFailure(it) }
            } else {
                app.apiClient.extend(existingSubId, plan).onSuccess { result ->
                    finishSuccess(result.expiresAt)
                }.onFailure { handleFailure(it) }
            }
        }
    }

    private fun finishSuccess(expiresAt: String?) {
        setLoading(false)
        Toast.makeText(
            this,
            getString(R.string.subscribe_success, DateFormats.expiresMsk(expiresAt)),
            Toast.LENGTH_LONG,
        ).show()
        // Tells a caller that started this screen for a result that the purchase or extension went
        // through.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Picks the message in three tiers. A typed InsufficientBalanceException shows the shortfall,
     * or an ellipsis when it is unknown. A message containing either balance keyword is shown as
     * is. Anything else shows its message or a generic fallback. The button is enabled again first
     * so the user can retry.
     */
    private fun handleFailure(e: Throwable) {
        setLoading(false)
        binding.confirmButton.isEnabled = true
        if (e is InsufficientBalanceException) {
            val short = e.shortfallRub?.let { formatMoney(it) } ?: "…"
            showMessage(
                getString(R.string.subscribe_insufficient, short),
                isError = true,
            )
            return
        }
        if (e.message?.contains("insufficient", ignoreCase = true) == true ||
            e.message?.contains("средств", ignoreCase = true) == true
        ) {
            showMessage(
                e.message ?: getString(R.string.subscribe_go_topup),
                isError = true,
            )
            return
        }
        showMessage(e.message ?: "Ошибка", isError = true)
    }

    // Polls the config list until a non-blank config for the new country shows up, up to 8 attempts.
    private suspend fun waitForConfig(country: String) {
        // The worst case is 8 × 1500 ms = 12 s of waiting plus fetch time. A failed fetch counts
        // as an empty list and the loop continues. Running out of attempts returns silently.
        repeat(8) {
            delay(1500)
            val items = app.apiClient.fetchConfigItems().getOrDefault(emptyList())
            if (items.any { item ->
                    item.country.equals(country, ignoreCase = true) && item.config.isNotBlank()
                }
            ) {
                return
            }
        }
    }

    /**
     * The same view serves errors and info; only the colour differs.
     */
    private fun showMessage(text: String, isError: Boolean) {
        binding.messageText.visibility = View.VISIBLE
        binding.messageText.text = text
        val color = if (isError) R.color.kvant_danger else R.color.kvant_muted
        binding.messageText.setTextColor(ContextCompat.getColor(this, color))
    }

    private fun formatMoney(value: Double): String {
        // Whole amounts drop the decimals (150.0 gives 150), and others get two places (99.5 gives
        // 99.50). String.format uses the default locale, so the decimal separator may be a comma.
        if (value % 1.0 == 0.0) return value.toInt().toString()
        return String.format("%.2f", value)
    }
}
