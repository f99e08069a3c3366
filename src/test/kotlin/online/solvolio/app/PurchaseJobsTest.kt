/*
 * Drives the subscribe, extend and migrate screens under Robolectric against the BackendTest
 * backend, checking labels, messages, balances and expiries. Each test signs up a fresh user and
 * often buys a subscription through the API first. It then builds activities, clicks views and
 * polls with waitUntil or waitTicking until the screen shows the backend's answer. Results pass
 * between screens by hand: the intent a screen started is read from its shadow, used to build the
 * next activity, and RESULT_OK is fed back with receiveResult. Tests that change a node through
 * the admin endpoint set it back in a finally block, so later tests see the node as before.
 */
package online.solvolio.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import online.solvolio.app.data.DateFormats
import online.solvolio.app.ui.ConfigsActivity
import online.solvolio.app.ui.ExtendActivity
import online.solvolio.app.ui.MigrateActivity
import online.solvolio.app.ui.SubscribeActivity
import online.solvolio.app.vpn.VpnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.Instant

/**
 * Returns the view's text as a plain String, dropping any spans, so assertions compare characters
 * only.
 */
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun Activity.button(id: Int) = findViewById<Button>(id)

/**
 * Finds the radio button among the group's direct children whose tag equals the given string, so
 * tests pick countries, plans and nodes by tag such as "DE", "1m" or "fi-1" rather than by
 * position. first throws if no child matches, and the cast fails if a child is not a RadioButton.
 */
private fun Activity.radio(groupId: Int, tag: String): RadioButton {
    val group = findViewById<RadioGroup>(groupId)
    return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.tag == tag }
}

/** Jobs 11-13: subscribe, extend and migrate. */
@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest : BackendTest() {
    /**
     * Returns the row at an adapter position of the configs list, using the row helper inherited
     * from BackendTest.
     */
    private fun ConfigsActivity.row(position: Int): View = row(findViewById(R.id.configsList), position)

    /**
     * Fetches the user's config rows straight from the API. single() fails the test unless exactly
     * one row exists, which holds because each test buys at most one subscription and extending
     * adds no row.
     */
    private fun configItem() = runBlocking { app.apiClient.fetchConfigItems() }.getOrThrow().single()

    /**
     * Buys a one-month plan for the country through the API and throws if that fails. It then
     * ignores the purchase result and returns the subscription id read back from the single config
     * row.
     */
    private fun subscribed(country: String) = runBlocking { app.apiClient.subscribe(country, "1m") }.getOrThrow().let { configItem().subscriptionId }

    /** ExtendActivity with ConfigsActivity.openExtend's extras, plans listed. */
    private fun openExtend(subscriptionId: String, devices: Int = 1, nodeActive: Boolean = true): ExtendActivity {
        // The plan is always "1m". The device count and the node state are the values the discount
        // and refusal tests vary.
        val intent = Intent(app, ExtendActivity::class.java).putExtra("subscriptionId", subscriptionId)
            .putExtra("deviceCount", devices).putExtra("nodeActive", nodeActive).putExtra("plan", "1m")
        val extend = Robolectric.buildActivity(ExtendActivity::class.java, intent).setup().get()
        // Plans load asynchronously, so the method returns only once three radio buttons exist and
        // callers can look plans up by tag.
        waitUntil { extend.findViewById<RadioGroup>(R.id.plansGroup).childCount == 3 }
        return extend
    }

    @Test
    fun subscribeBuysOnceTheBalanceAllowsThenExtendsTheOwnedCountry() {
        // The user is signed up without a balance argument, so the first confirm reports a
        // shortfall of the whole 199 ₽ price.
        val email = signUp()
        val configs = Robolectric.buildActivity(ConfigsActivity::class.java).setup().get()
        waitUntil { configs.findViewById<View>(R.id.subscribeButton).visibility == View.VISIBLE }
        configs.findViewById<View>(R.id.subscribeButton).performClick()
        // The button starts SubscribeActivity for a result. Its intent is reused below, both to
        // build the screen and to deliver the result back.
        val toSubscribe = shadowOf(configs).nextStartedActivityForResult.intent
        val buy = Robolectric.buildActivity(SubscribeActivity::class.java, toSubscribe).setup().get()
        waitUntil { buy.button(R.id.confirmButton).visibility == View.VISIBLE }
        // Only the country is chosen. The plan stays at the screen's default, which the 199 ₽
        // figures match.
        buy.radio(R.id.countriesGroup, "DE").performClick()
        buy.button(R.id.confirmButton).performClick()
        waitUntil { buy.findViewById<View>(R.id.messageText).visibility == View.VISIBLE }
        assertEquals("Недостаточно средств. Не хватает 199 ₽", buy.text(R.id.messageText))

        // Crediting exactly the shortfall lets the same, still-open screen succeed on a second
        // confirm without being reopened.
        TestBackend.admin("admin/credit", """{"email":"$email","amountRub":199}""")
        buy.button(R.id.confirmButton).performClick()
        waitTicking { buy.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(buy).resultCode)
        val bought = configItem()
        // Delivering RESULT_OK to the configs screen makes it reload its rows, and the DE purchase
        // shows as Frankfurt.
        shadowOf(configs).receiveResult(toSubscribe, Activity.RESULT_OK, null)
        assertEquals("Frankfurt", configs.row(0).findViewById<TextView>(R.id.countryText).text)

        // Another 199 ₽ pays for buying the same country again, which the screen turns into an
        // extension.
        TestBackend.admin("admin/credit", """{"email":"$email","amountRub":199}""")
        // A fresh SubscribeActivity from the same intent rebuilds the country list, now with the
        // owned marker.
        val again = Robolectric.buildActivity(SubscribeActivity::class.java, toSubscribe).setup().get()
        waitUntil { again.button(R.id.confirmButton).visibility == View.VISIBLE }
        val owned = again.radio(R.id.countriesGroup, "DE")
        assertTrue(owned.text.endsWith("· есть подписка"))
        owned.performClick()
        // Picking an owned country switches the confirm label from buying to extending, at the
        // same price.
        assertEquals("Продлить за 199 ₽", again.text(R.id.confirmButton))
        again.button(R.id.confirmButton).performClick()
        waitTicking { again.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        // The expiries are compared as exact instants: the new one is the old one plus 30 days, so
        // the extension counts from the old expiry and not from now.
        assertEquals(Instant.parse(bought.expiresAt).plus(Duration.ofDays(30)), Instant.parse(configItem().expiresAt))
    }

    @Test
    fun extendFromARowGivesTheNewExpiryAndBalance() {
        // 398 ₽ covers two one-month plans. The API purchase leaves 199 ₽, and the extension below
        // brings the balance to 0, which the balance text is polled for.
        signUp(balanceRub = 398)
        subscribed("DE")
        val configs = Robolectric.buildActivity(ConfigsActivity::class.java).setup().get()
        // The row's own extend button builds the intent, so the extras the row passes are what
        // ExtendActivity receives here.
        configs.row(0).findViewById<Button>(R.id.extendButton).performClick()
        val extend = Robolectric.buildActivity(ExtendActivity::class.java, shadowOf(configs).nextStartedActivityForResult.intent).setup().get()
        val plans = extend.findViewById<RadioGroup>(R.id.plansGroup)
        waitUntil { plans.childCount == 3 }
        // Three plans are listed in this order with their base prices; with no referral discount
        // the labels carry no percentage.
        assertEquals(listOf("3 дн. — 29 ₽", "1 мес. — 199 ₽", "3 мес. — 499 ₽"), (0..2).map { (plans.getChildAt(it) as RadioButton).text.toString() })
        // The row's own plan, one month, is preselected.
        assertTrue(extend.radio(R.id.plansGroup, "1m").isChecked)
        extend.button(R.id.confirmButton).performClick()
        waitUntil { extend.text(R.id.balanceText) == "Баланс: 0 ₽" }
        // The success message formats the new expiry with DateFormats.expiresMsk, read back from
        // the API after the extension.
        assertEquals("Подписка продлена до ${DateFormats.expiresMsk(configItem().expiresAt)}", extend.text(R.id.messageText))
        assertEquals(Activity.RESULT_OK, shadowOf(extend).resultCode)
    }

    @Test
    fun migrateDropsTheTunnelAndMovesTheRowToTheChosenNode() {
        // 199 ₽ pays for exactly the NL subscription bought next.
        signUp(balanceRub = 199)
        subscribed("NL")
        // Capacity 0 on fi-1 makes that node unselectable on the migrate screen; the finally block
        // sets it back to 2.
        TestBackend.admin("admin/node/fi-1", """{"capacity":0}""")
        try {
            val configs = Robolectric.buildActivity(ConfigsActivity::class.java).setup().get()
            // Connecting first asks the system for VPN consent through an activity started for a
            // result.
            configs.row(0).findViewById<Button>(R.id.connectButton).performClick()
            // The VPN consent the system asks for, granted.
            shadowOf(configs).receiveResult(shadowOf(configs).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            // The tunnel must be up before migrating, so the Disconnected check below shows that
            // starting the migration brought it down.
            waitUntil { app.vpnController.isConnected }
            configs.row(0).findViewById<Button>(R.id.migrateButton).performClick()
            val toMigrate = shadowOf(configs).nextStartedActivityForResult.intent
            val migrate = Robolectric.buildActivity(MigrateActivity::class.java, toMigrate).setup().get()
            waitUntil { migrate.findViewById<RadioGroup>(R.id.nodesGroup).childCount > 0 }
            assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
            // fi-1 is listed but disabled because its capacity was set to 0.
            assertFalse(migrate.radio(R.id.nodesGroup, "fi-1").isEnabled)
            migrate.radio(R.id.nodesGroup, "de-1").performClick()
            // Confirm opens an AlertDialog, and the migration runs only after its positive button
            // is pressed.
            migrate.button(R.id.confirmButton).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { migrate.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(migrate).resultCode)
            shadowOf(configs).receiveResult(toMigrate, Activity.RESULT_OK, null)
            // After the result the configs screen reloads asynchronously, and the same row ends up
            // showing Frankfurt, the node chosen above.
            waitUntil { configs.row(0).findViewById<TextView>(R.id.countryText).text == "Frankfurt" }
        } finally {
            TestBackend.admin("admin/node/fi-1", """{"capacity":2}""")
        }
    }

    @Test
    fun planLabelsStrikeTheBasePriceAndShowTheDiscount() {
        // One referred friend who bought gives this user 5% off.
        val email = signUp()
        // The referral code is read while logged in as the first user; !! fails the test if the
        // backend returns none.
        val code = runBlocking { app.apiClient.fetchMe() }.getOrThrow().referralCode!!
        val friend = newEmail()
        // Registering the friend with that code and storing the friend's token makes the next API
        // calls act as the friend.
        app.tokenStore.token = runBlocking { app.apiClient.register(friend, "secret12", code) }.getOrThrow().token
        // 29 ₽ is exactly the price of the three-day plan the friend then buys.
        TestBackend.admin("admin/credit", """{"email":"$friend","amountRub":29}""")
        runBlocking { app.apiClient.subscribe("DE", "3d") }.getOrThrow()
        // Logging back in restores the first user's token before any screen is built.
        app.tokenStore.token = runBlocking { app.apiClient.login(email, "secret12") }.getOrThrow().token

        // SubscribeActivity opened with no extras still lists its three plans.
        val subscribe = Robolectric.buildActivity(SubscribeActivity::class.java, Intent(app, SubscribeActivity::class.java)).setup().get()
        waitUntil { subscribe.findViewById<RadioGroup>(R.id.plansGroup).childCount == 3 }
        // Two devices double the monthly base price from 199 ₽ to 398 ₽. The id "any" belongs to
        // no subscription, yet the plans still load.
        val extend = openExtend("any", devices = 2)
        // With 5% off, 199 becomes 189.05 and 398 becomes 378.1. Each label reads base price, two
        // spaces, discounted price, two spaces, percentage. The subscribe screen names the 1m plan
        // in days and the extend screen names it in months.
        for ((activity, label) in listOf(subscribe to "30 дн. — 199 ₽  189.05 ₽  −5%", extend to "1 мес. — 398 ₽  378.1 ₽  −5%")) {
            val text = activity.radio(R.id.plansGroup, "1m").text as Spanned
            assertEquals(label, text.toString())
            // Exactly one strikethrough span must exist, and it must cover the base price: the
            // text between "— " and the first double space, "199 ₽" or "398 ₽".
            val struck = text.getSpans(0, text.length, StrikethroughSpan::class.java).single()
            assertEquals(label.substringAfter("— ").substringBefore("  "), text.substring(text.getSpanStart(struck), text.getSpanEnd(struck)))
        }
    }

    @Test
    fun extendRefusesTooLittleMoneyAnInactiveNodeAndMoreThanThreeDevices() {
        // The 199 ₽ is spent on the subscription, so the balance is 0 when extending.
        signUp(balanceRub = 199)
        val id = subscribed("DE")
        val extend = openExtend(id)
        // Clicks confirm and waits until the button is enabled again after the request, then
        // returns the message shown.
        fun confirm(): String {
            extend.button(R.id.confirmButton).performClick()
            waitUntil { extend.button(R.id.confirmButton).isEnabled }
            return extend.text(R.id.messageText)
        }
        assertTrue(confirm().startsWith("Недостаточно средств на балансе"))
        // de-1 is switched off on the backend while this screen still holds nodeActive = true, so
        // the refusal comes from the server.
        TestBackend.admin("admin/node/de-1", """{"active":false}""")
        try {
            assertEquals("Сервер выключен — продление недоступно, перенесите подписку на другой сервер", confirm())
        } finally {
            TestBackend.admin("admin/node/de-1", """{"active":true}""")
        }
        // These intents are refused by the screen itself, without any click: confirm is disabled
        // and the message is already shown, once for an inactive node and once for four devices.
        for ((refused, message) in listOf(
            openExtend(id, nodeActive = false) to "Сервер страны выключен — продление недоступно",
            openExtend(id, devices = 4) to "Продление недоступно для подписок с более чем 3 устройствами. Обратитесь в поддержку.",
        )) {
            assertFalse(refused.button(R.id.confirmButton).isEnabled)
            assertEquals(message, refused.text(R.id.messageText))
        }
    }

    @Test
    fun subscribeAndMigrateRefusalsCarryTheServersMessage() {
        signUp(balanceRub = 199)
        // The purchase fails, and the Result carries the server's refusal text as the exception
        // message.
        assertEquals("Нет свободных мест на серверах страны SE", runBlocking { app.apiClient.subscribe("SE", "1m") }.exceptionOrNull()!!.message)
        val id = subscribed("DE")
        // Migrating to de-1, the node the DE subscription is already on, is refused with the
        // server's message.
        assertEquals("Подписка уже на этом сервере", runBlocking { app.apiClient.migrateSubscription(id, "de-1") }.exceptionOrNull()!!.message)
    }
}
