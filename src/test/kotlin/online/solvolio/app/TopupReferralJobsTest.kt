/*
 * Tests the top-up and referral screens end to end against the stub backend. Each test signs up a
 * fresh user, builds the activity with Robolectric and binds its view binding onto the
 * already-inflated root view. It then clicks and types, and uses waitUntil to wait for the visible
 * result of the asynchronous requests. Payments and crypto orders change status only when the test
 * posts to the stub's admin routes, and the test then checks that the screen picks up the new
 * balance or status. Started intents are read from the activity's shadow, which gives each intent
 * once.
 */
package online.solvolio.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import kotlinx.coroutines.runBlocking
import online.solvolio.app.databinding.ActivityReferralBinding
import online.solvolio.app.databinding.ActivityTopupBinding
import online.solvolio.app.ui.LoginActivity
import online.solvolio.app.ui.ReferralActivity
import online.solvolio.app.ui.TopupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 14-16: top up by card and crypto, referrals. */
@RunWith(RobolectricTestRunner::class)
class TopupReferralJobsTest : BackendTest() {

    private fun openTopup(): Pair<TopupActivity, ActivityTopupBinding> {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already in flight when this returns.
        val activity = Robolectric.buildActivity(TopupActivity::class.java, Intent(app, TopupActivity::class.java)).setup().get()
        // bind() wraps the existing views instead of inflating new ones, so assertions see what
        // the activity itself shows.
        val b = ActivityTopupBinding.bind(activity.root())
        // A hidden loader together with a balance ending in ₽ means the first balance request has
        // finished and been shown.
        waitUntil { b.fullscreenLoader.root.visibility == View.GONE && b.balanceText.text.endsWith("₽") }
        return activity to b
    }

    /** Opens the crypto tab and orders [amount] ₽ in its first coin; gives the order id. */
    private fun cryptoOrder(b: ActivityTopupBinding, amount: String): String {
        // Three coin buttons match the three symbols the stub lists. Clicking the tab before they
        // exist would give an order without a coin.
        waitUntil { b.tabCrypto.visibility == View.VISIBLE && b.symbolsGroup.childCount == 3 }
        b.tabCrypto.performClick()
        b.amountInput.setText(amount)
        b.topupButton.performClick()
        waitUntil { b.cryptoOrderBox.visibility == View.VISIBLE }
        b.openPayUrlButton.performClick()
        // The stub's pay URL ends in pay/ followed by the order id, so the last path segment is
        // the order id that the admin route needs.
        return shadowOf(b.root.context as Activity).nextStartedActivity.data!!.lastPathSegment!!
    }

    /**
     * The first item of the primary clip is taken. If nothing was ever copied, the !! fails the
     * test.
     */
    private fun clipboardText() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun cardTopupOpensThePaymentPageAndIPaidRefreshesTheBalance() {
        signUp()
        val (topup, b) = openTopup()
        b.chip300.performClick()
        assertEquals("300", b.amountInput.text.toString())
        b.topupButton.performClick()
        // The paid button appearing shows that the server created the order and that the payment
        // page was opened.
        waitUntil { b.paidButton.visibility == View.VISIBLE }
        val page = shadowOf(topup).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith(TestBackend.server.baseUrl + "pay/"))

        b.paidButton.performClick()
        // Before the admin route marks the order paid it is still pending, so this refresh still
        // shows a zero balance.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Баланс: 0 ₽" }
        // Marking a card order paid credits its 300 to the user in the stub; the second refresh
        // then shows it.
        TestBackend.admin("admin/topup/${page.data!!.lastPathSegment}", """{"status":"paid"}""")
        b.paidButton.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Баланс: 300 ₽" }
        assertEquals("300 ₽", b.balanceText.text.toString())
    }

    @Test
    fun cryptoTopupCreatesAnOrderCopiesTheWalletAndPollsUntilCompleted() {
        signUp()
        val (topup, b) = openTopup()
        // Each label is the coin's short name and its blockchain, in the order the stub lists the
        // symbols.
        assertEquals(listOf("USDT · TRON", "BTC · Bitcoin", "TON · TON"), (0..2).map { (b.symbolsGroup.getChildAt(it) as RadioButton).text.toString() })
        val orderId = cryptoOrder(b, "500")
        b.copyWalletButton.performClick()
        assertEquals(b.walletAddressText.text.toString(), clipboardText())

        TestBackend.admin("admin/crypto/$orderId", """{"status":"completed"}""")
        // The screen's status check is delayed on the main dispatcher, so the looper clock is
        // moved seven seconds ahead to let it run after the order completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)) // the status poll
        waitUntil { b.cryptoOrderTitle.text.toString() == topup.getString(R.string.topup_crypto_completed) }
        // A completed crypto order credits its 500, and the screen reloads the balance after the
        // status changes.
        waitUntil { b.balanceText.text.toString() == "500 ₽" }
    }

    @Test
    fun referralScreenShowsTheCodeSharesItAndAppliesAFriendsCode() {
        signUp()
        // The first user only provides a code. The second signUp replaces the stored token, so the
        // screen opened below belongs to the second user.
        val friendCode = runBlocking { app.apiClient.fetchMe() }.getOrThrow().referralCode!!
        signUp()
        val own = runBlocking { app.apiClient.fetchMe() }.getOrThrow().referralCode!!
        val activity = Robolectric.buildActivity(ReferralActivity::class.java, Intent(app, ReferralActivity::class.java)).setup().get()
        val b = ActivityReferralBinding.bind(activity.root())
        // The apply section shows only for a user who has applied no code yet, which is true of a
        // fresh account.
        waitUntil { b.applyReferralSection.visibility == View.VISIBLE }
        assertEquals(own, b.referralCodeText.text.toString())
        assertEquals("Приглашено: 0\nОплатили: 0\nВаша скидка: 0%", b.referralStatsText.text.toString())
        // With no paying referrals, the next tier is the stub's first one, 5% at one referral, and
        // 1 − 0 leaves one more to invite.
        assertEquals("Скидка 5% — пригласите ещё 1", b.referralNextTierText.text.toString())
        // The shared link opens the app's invite handling (job 4).
        val link = b.referralLinkText.text.toString()
        // Marking the intent BROWSABLE resolves it as a browser link would, so this checks the
        // manifest's intent filter for the invite URL.
        val opens = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0)
        assertEquals(LoginActivity::class.java.name, opens!!.activityInfo.name)
        b.copyReferralButton.performClick()
        assertEquals(own, clipboardText())
        b.shareReferralButton.performClick()
        // Sharing goes through a chooser, and the actual send intent sits in its EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))

        // A three-letter code fails the screen's own format check. The error is therefore set at
        // once, with no request to wait for.
        b.referralCodeInput.setText("abc")
        b.applyReferralButton.performClick()
        assertEquals(activity.getString(R.string.referral_code_format_error), b.referralInputLayout.error.toString())
        // Lowercase input still works because the stub upper-cases codes before it looks them up.
        b.referralCodeInput.setText(friendCode.lowercase())
        b.applyReferralButton.performClick()
        // Success hides both the apply section and the loader, so this wait covers the whole
        // request.
        waitUntil { b.applyReferralSection.visibility == View.GONE && b.fullscreenLoader.root.visibility == View.GONE }
        assertEquals(activity.getString(R.string.referral_applied), b.statusText.text.toString())
        assertEquals(friendCode, runBlocking { app.apiClient.fetchMe() }.getOrThrow().referredByCode)
    }

    @Test
    fun amountsOutside19To5000AreRefusedAndTheBoundsAccepted() {
        signUp()
        val (topup, b) = openTopup()
        // A chip is checked first so that the loop can show that typing a bad amount leaves no
        // chip checked.
        b.chip100.performClick()
        // 18 lies below the 19 minimum and 5001 above the 5000 maximum, 100.5 is not whole, and
        // the last value is empty. All four are refused before any payment page opens.
        for (amount in listOf("18", "5001", "100.5", "")) {
            b.amountInput.setText(amount)
            b.topupButton.performClick()
            assertEquals(topup.getString(R.string.topup_amount_invalid), b.amountLayout.error.toString())
            assertNull(shadowOf(topup).nextStartedActivity)
            assertFalse(b.chip100.isChecked)
        }
        // Both bounds are inclusive: 19 and 5000 each open a payment page and leave no error.
        for (amount in listOf("19", "5000")) {
            b.amountInput.setText(amount)
            b.topupButton.performClick()
            // The button is enabled again once the order request has ended.
            waitUntil { b.topupButton.isEnabled }
            assertNull(b.amountLayout.error)
            assertTrue(shadowOf(topup).nextStartedActivity.dataString!!.startsWith(TestBackend.server.baseUrl + "pay/"))
        }
    }

    @Test
    fun cryptoRefusalsAndAFailedPaymentAreShown() {
        signUp()
        // "doge" matches no coin the stub lists, so it answers 400, and the client's failure
        // carries the server's error text as its message.
        assertEquals("Неизвестная монета", runBlocking { app.apiClient.createCryptoTopup(100, "doge") }.exceptionOrNull()!!.message)
        val (topup, b) = openTopup()
        val orderId = cryptoOrder(b, "100")
        // A failed crypto order credits nothing. The poll below then shows the failed title.
        TestBackend.admin("admin/crypto/$orderId", """{"status":"failed"}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)) // the status poll
        waitUntil { b.cryptoOrderTitle.text.toString() == topup.getString(R.string.topup_crypto_failed) }
        assertEquals(topup.getString(R.string.topup_crypto_failed), b.statusText.text.toString())
    }

    @Test
    fun aReferralCodeTheServerRefusesIsShown() {
        signUp()
        val own = runBlocking { app.apiClient.fetchMe() }.getOrThrow().referralCode!!
        val activity = Robolectric.buildActivity(ReferralActivity::class.java, Intent(app, ReferralActivity::class.java)).setup().get()
        val b = ActivityReferralBinding.bind(activity.root())
        waitUntil { b.applyReferralSection.visibility == View.VISIBLE }
        // The stub refuses a user's own code with 400, because the referrer found is the user
        // themself.
        b.referralCodeInput.setText(own)
        b.applyReferralButton.performClick()
        // The button is enabled again once the refused request has ended. The section stays
        // visible so that another code can be tried.
        waitUntil { b.applyReferralButton.isEnabled }
        assertEquals("Нельзя применить собственный реферальный код", b.statusText.text.toString())
        assertEquals(View.VISIBLE, b.applyReferralSection.visibility)
    }
}
