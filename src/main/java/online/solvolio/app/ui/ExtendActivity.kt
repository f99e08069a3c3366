/*
 * Screen for extending an existing subscription with a plan picked from a server-provided list.
 * onCreate reads the subscription details from intent extras and may block the action up front,
 * then starts a coroutine that loads the balance and then the plans for the device count.
 * renderPlans builds one radio button per plan and keeps selectedPlan in step with the checked
 * button. confirmExtend sends that plan for the subscription id. Results and errors go to a single
 * shared message view.
 */
package online.solvolio.app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import online.solvolio.app.KvantApp
import online.solvolio.app.R
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.PlanDto
import online.solvolio.app.databinding.ActivityExtendBinding

class ExtendActivity : BaseActivity() {

    private lateinit var binding: ActivityExtendBinding
    private lateinit var subscriptionId: String
    private var selectedPlan: String? = null
    /**
     * Kept at least 1; sent to fetchPlans and used to block extension when above 3.
     */
    private var deviceCount: Int = 1
    private var plans: List<PlanDto> = emptyList()

    private val app: KvantApp get() = KvantApp.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityExtendBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // orEmpty keeps the lateinit field non-null even when the extra is absent.
        subscriptionId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ID).orEmpty()
        // A passed value of 0 or -2 becomes 1.
        deviceCount = intent.getIntExtra(EXTRA_DEVICE_COUNT, 1).coerceAtLeast(1)
        val serverTitle = intent.getStringExtra(EXTRA_SERVER_TITLE).orEmpty()
        val expires = intent.getStringExtra(EXTRA_EXPIRES)
        val nodeActive = intent.getBooleanExtra(EXTRA_NODE_ACTIVE, true)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.countryText.text = serverTitle
        binding.metaText.text = getString(R.string.expires, DateFormats.expiresMsk(expires))

        if (!nodeActive) {
            showMessage("Сервер страны выключен — продление недоступно", isError = true)
            binding.confirmButton.isEnabled = false
        }

        // Both blocking checks can apply; this message then replaces the node message, because
        // showMessage reuses one text view.
        if (deviceCount > 3) {
            showMessage(
                "Продление недоступно для подписок с более чем 3 устройствами. Обратитесь в поддержку.",
                isError = true,
            )
            binding.confirmButton.isEnabled = false
        }

        binding.confirmButton.setOnClickListener { confirmExtend() }

        loadBalanceAndPlans()
    }

    private fun loadBalanceAndPlans() {
        binding.emptyPlans.visibility = View.GONE
        // The loader stays up until fetchPlans returns, whichever way it ends.
        binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_extend))

        lifecycleScope.launch {
            // A failed balance fetch only shows a dash and does not stop the plan request below.
            app.apiClient.fetchMe()
                .onSuccess { user ->
                    binding.balanceText.text =
                        getString(R.string.balance_label, formatPrice(user.balanceRub ?: 0.0))
                }
                .onFailure {
                    binding.balanceText.text = getString(R.string.balance_label, "—")
                }

            // Runs after fetchMe has finished, so the two requests are sequential within one
            // coroutine.
            val plansResult = app.apiClient.fetchPlans(deviceCount)
            binding.fullscreenLoader.root.setFullscreenLoading(false)

            plansResult
                .onSuccess { list ->
                    plans = list
                    // An empty list still clears the group and then reveals the empty-plans label.
                    renderPlans(list)
                    if (list.isEmpty()) {
                        binding.emptyPlans.visibility = View.VISIBLE
                    }
                }
                .onFailure { e ->
                    binding.emptyPlans.visibility = View.VISIBLE
                    showMessage(e.message ?: getString(R.string.extend_no_plans), isError = true)
                }
        }
    }

    private fun renderPlans(list: List<PlanDto>) {
        // Clearing first keeps a later call from adding duplicate buttons.
        binding.plansGroup.removeAllViews()
        // The plan code from the intent is preselected if it matches a returned plan; each radio's
        // tag holds its plan code for lookup on change.
        val initialPlan = intent.getStringExtra(EXTRA_PLAN)
        val nodeActive = intent.getBooleanExtra(EXTRA_NODE_ACTIVE, true)

        for (plan in list) {
            val radio = RadioButton(this).apply {
                id = View.generateViewId()
                text = formatPlanLabel(plan)
                tag = plan.plan
                setTextColor(ContextCompat.getColor(this@ExtendActivity, R.color.kvant_text))
                textSize = 16f
                // Padding values are raw pixels.
                setPadding(0, 24, 0, 24)
            }
            binding.plansGroup.addView(radio)
            if (plan.plan == initialPlan) {
                // The check happens before the listener is attached below, so it cannot set
                // selectedPlan or the button; both are set here by hand.
                binding.plansGroup.check(radio.id)
                selectedPlan = plan.plan
                binding.confirmButton.isEnabled = nodeActive && deviceCount <= 3
            }
        }

        binding.plansGroup.setOnCheckedChangeListener { group, checkedId ->
            val btn = group.findViewById<RadioButton>(checkedId)
            selectedPlan = btn?.tag as? String
            // Enabled only when a plan code is present, the node is active and there are at most 3
            // devices.
            binding.confirmButton.isEnabled =
                !selectedPlan.isNullOrBlank() && nodeActive && deviceCount <= 3
        }
    }

    private fun formatPlanLabel(plan: PlanDto): CharSequence {
        // For example, 90 days gives "3 мес.", 45 days gives "45 дн.", and null or 0 days falls
        // back to the plan code.
        val period = when {
            plan.days != null && plan.days > 0 && plan.days % 30 == 0 ->
                "${plan.days / 30} мес."
            plan.days != null && plan.days > 0 -> "${plan.days} дн."
            else -> plan.plan
        }
        // Without a discounted price, the base price is shown as the price.
        val price = plan.price ?: plan.basePrice
        val base = plan.basePrice
        // toInt truncates, so 12.7 shows as 12.
        val discount = (plan.discountPercent ?: 0.0).toInt()
        val sb = SpannableStringBuilder("$period — ")
        // The struck-through, muted base price appears only when it is above the actual price.
        if (base != null && price != null && base > price) {
            val start = sb.length
            sb.append(getString(R.string.plans_base_price, formatPrice(base)))
            sb.setSpan(StrikethroughSpan(), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.kvant_muted)),
                start,
                sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            sb.append("  ")
        }
        val priceStart = sb.length
        // A plan with neither price shows 0 in bold.
        sb.append(getString(R.string.plans_base_price, formatPrice(price ?: 0.0)))
        sb.setSpan(StyleSpan(Typeface.BOLD), priceStart, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.kvant_primary)),
            priceStart,
            sb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        if (discount > 0) {
            sb.append("  ")
            val discountStart = sb.length
            sb.append(getString(R.string.plans_discount, discount))
            sb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.kvant_accent)),
                discountStart,
                sb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        return sb
    }

    /**
     * Whole values drop the decimal part: 199.0 gives "199", while 199.5 stays "199.5".
     */
    private fun formatPrice(value: Double): String =
        if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

    private fun confirmExtend() {
        val plan = selectedPlan
        // Reached if the button is tapped before any plan is chosen; nothing is sent.
        if (plan.isNullOrBlank()) {
            Toast.makeText(this, R.string.extend_choose_plan, Toast.LENGTH_SHORT).show()
            return
        }

        binding.fullscreenLoader.root.setFullscreenLoading(true, getString(R.string.loading_extend_action))
        // Disabling prevents a second extend request while one is pending; both outcomes below
        // turn the button back on.
        binding.confirmButton.isEnabled = false

        lifecycleScope.launch {
            app.apiClient.extend(subscriptionId, plan)
                .onSuccess { response ->
                    binding.fullscreenLoader.root.setFullscreenLoading(false)
                    binding.confirmButton.isEnabled = true
                    val exp = DateFormats.expiresMsk(response.expiresAt)
                    val msg = getString(R.string.extend_success, exp)
                    showMessage(msg, isError = false)
                    Toast.makeText(this@ExtendActivity, msg, Toast.LENGTH_LONG).show()
                    binding.metaText.text = getString(R.string.expires, exp)
                    // Tells the calling screen that the extension succeeded.
                    setResult(RESULT_OK)

                    // Refreshes the balance after the charge; a failure here is ignored and the
                    // old balance stays shown.
                    app.apiClient.fetchMe().onSuccess { user ->
                        binding.balanceText.text =
                            getString(R.string.balance_label, formatPrice(user.balanceRub ?: 0.0))
                    }
                }
                .onFailure { e ->
                    binding.fullscreenLoader.root.setFullscreenLoading(false)
                    binding.confirmButton.isEnabled = true
                    showMessage(e.message ?: "Ошибка продления", isError = true)
                }
        }
    }

    /**
     * The text color marks the kind of message: danger for errors, success otherwise.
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

    /**
     * Intent extra keys that the launching screen must use; the plan extra only preselects a plan.
     */
    companion object {
        const val EXTRA_SUBSCRIPTION_ID = "subscriptionId"
        const val EXTRA_DEVICE_COUNT = "deviceCount"
        const val EXTRA_SERVER_TITLE = "serverTitle"
        const val EXTRA_NODE_ACTIVE = "nodeActive"
        const val EXTRA_EXPIRES = "expires"
        const val EXTRA_PLAN = "plan"
    }
}
