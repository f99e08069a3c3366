/*
 * Walks a first-run user through three fixed pages of text, then opens the configs screen. A
 * single pageIndex drives everything: Next and Back change it through showPage, which clamps it
 * and then has applyPage redraw the texts, indicator dots and buttons from it. Skip, Next on the
 * last page and Back on the first page all end the same way, through finishOnboarding.
 */
package online.solvolio.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import online.solvolio.app.R
import online.solvolio.app.databinding.ActivityOnboardingBinding

class OnboardingActivity : BaseActivity() {

    /**
     * Holds the string resource ids for one page's three text views.
     */
    private data class Page(
        val kicker: Int,
        val title: Int,
        val description: Int
    )

    private lateinit var binding: ActivityOnboardingBinding

    /**
     * Index into pages that applyPage reads, so it must be set before applyPage runs.
     */
    private var pageIndex = 0

    /**
     * List order is display order, and the three indicator dots expect entries at indices 0 to 2.
     */
    private val pages = listOf(
        Page(
            R.string.onboarding_step_one,
            R.string.onboarding_connect_title,
            R.string.onboarding_connect_description
        ),
        Page(
            R.string.onboarding_step_two,
            R.string.onboarding_payment_title,
            R.string.onboarding_payment_description
        ),
        Page(
            R.string.onboarding_step_three,
            R.string.onboarding_email_title,
            R.string.onboarding_email_description
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.skipButton.setOnClickListener { finishOnboarding() }
        binding.nextButton.setOnClickListener {
            if (pageIndex == pages.lastIndex) {
                finishOnboarding()
            } else {
                showPage(pageIndex + 1, animate = true)
            }
        }

        // This enabled callback, tied to the activity's lifecycle, takes over Back so that it
        // steps back one page instead of leaving.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (pageIndex > 0) {
                        showPage(pageIndex - 1, animate = false)
                    } else {
                        finishOnboarding()
                    }
                }
            }
        )

        // pageIndex starts at 0 on each creation because it is not stored in the saved state.
        showPage(pageIndex, animate = false)
    }

    private fun showPage(index: Int, animate: Boolean) {
        // Out-of-range indices land on the nearest page, for example 3 becomes 2 and -1 becomes 0.
        pageIndex = index.coerceIn(pages.indices)
        val page = pages[pageIndex]

        if (animate) {
            // The card fades out over 100 ms, the text is swapped, then it fades in over 180 ms.
            // pageIndex is already updated before the swap.
            binding.contentCard.animate()
                .alpha(0f)
                .setDuration(100L)
                .withEndAction {
                    applyPage(page)
                    binding.contentCard.alpha = 0f
                    binding.contentCard.animate()
                        .alpha(1f)
                        .setDuration(180L)
                        .start()
                }
                .start()
            return
        }

        // A fade still running from Next is stopped, so its end action can't show another page.
        binding.contentCard.animate().cancel()
        // Restores full opacity in case the cancelled fade left the card partly transparent.
        binding.contentCard.alpha = 1f
        applyPage(page)
    }

    private fun applyPage(page: Page) {
        binding.pageKicker.setText(page.kicker)
        binding.pageTitle.setText(page.title)
        binding.pageDescription.setText(page.description)

        // Only the dot that matches pageIndex gets the active background.
        binding.indicatorOne.setBackgroundResource(
            if (pageIndex == 0) R.drawable.bg_onboarding_indicator_active else R.drawable.bg_onboarding_indicator
        )
        binding.indicatorTwo.setBackgroundResource(
            if (pageIndex == 1) R.drawable.bg_onboarding_indicator_active else R.drawable.bg_onboarding_indicator
        )
        binding.indicatorThree.setBackgroundResource(
            if (pageIndex == 2) R.drawable.bg_onboarding_indicator_active else R.drawable.bg_onboarding_indicator
        )

        binding.nextButton.setText(
            if (pageIndex == pages.lastIndex) R.string.onboarding_start else R.string.onboarding_next
        )
        // Skip is removed from the layout on the last page, where Next already finishes.
        binding.skipButton.visibility = if (pageIndex == pages.lastIndex) View.GONE else View.VISIBLE
    }

    private fun finishOnboarding() {
        // finish removes this activity, so Back from the configs screen does not return here.
        startActivity(Intent(this, ConfigsActivity::class.java))
        finish()
    }
}
