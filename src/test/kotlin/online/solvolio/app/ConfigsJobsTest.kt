/*
 * Robolectric tests of the configs screen against the test backend. They cover the rows of bought
 * subscriptions, connecting and disconnecting the tunnel, the drawer, expiry alarms and
 * notifications, and the error, empty and refused-row states. Purchases go straight through
 * ApiClient, and admin calls move expiry dates or switch nodes off. The screen is driven through
 * its views, and VPN consent is given by answering the activity result that the connect tap
 * starts.
 */
package online.solvolio.app

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import online.solvolio.app.data.DateFormats
import online.solvolio.app.data.api.ApiClient
import online.solvolio.app.ui.ConfigsActivity
import online.solvolio.app.ui.LoginActivity
import online.solvolio.app.ui.SubscribeActivity
import online.solvolio.app.vpn.VpnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.Instant

/**
 * The tall h2000dp screen lets every row be laid out, so getChildAt finds each one by position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ConfigsJobsTest : BackendTest() {
    /**
     * Granted before each test so that reminders can be posted.
     */
    @Before
    fun grantNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun buy(country: String, plan: String = "3d") = runBlocking { app.apiClient.subscribe(country, plan) }.getOrThrow()

    private fun items() = runBlocking { app.apiClient.fetchConfigItems() }.getOrThrow()

    private fun open(): ConfigsActivity {
        val a = Robolectric.buildActivity(ConfigsActivity::class.java, Intent(app, ConfigsActivity::class.java)).setup().get()
        // The fullscreen loader hides when the first load ends, so rows are in place on return.
        waitUntil { !a.findViewById<View>(R.id.fullscreenLoader).isShown }
        return a
    }

    private fun row(a: Activity, i: Int): View = a.findViewById<RecyclerView>(R.id.configsList).getChildAt(i)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun banner(a: Activity) = text(a.window.decorView, R.id.connectionBanner)

    /** Taps a row's connect button and grants the VPN consent the way the user does in the system dialog. */
    private fun tapConnect(a: Activity, i: Int) {
        row(a, i).findViewById<Button>(R.id.connectButton).performClick()
        // The connect tap asks for VPN consent with a result, and answering RESULT_OK to that same
        // intent is the user allowing it.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    }

    /** What the swipe gesture ends in: the layout's refresh listener. */
    private fun pullToRefresh(a: Activity) {
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The listener is private in SwipeRefreshLayout, so it is read by reflection and called
        // directly, skipping the gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The titles of every notification posted so far.
     */
    private fun notificationTitles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun job8_rowsShowTitleExpiryInMskAndDaysLeft_pullToRefreshAddsNewOnes() {
        signUp(balanceRub = 1000)
        buy("NL")
        val a = open()
        val item = items().single()
        assertEquals("Amsterdam", text(row(a, 0), R.id.countryText))
        // The meta line formats the same expiry through DateFormats.expiresMsk, and a 3d plan
        // bought now shows 3 days left.
        assertEquals(a.getString(R.string.expires, DateFormats.expiresMsk(item.expiresAt)), text(row(a, 0), R.id.metaText))
        assertEquals(a.resources.getQuantityString(R.plurals.days_left, 3, 3), text(row(a, 0), R.id.daysLeftText))
        buy("DE", "1m")
        // The second purchase appears only after a refresh, as row 1.
        pullToRefresh(a)
        waitUntil { a.findViewById<RecyclerView>(R.id.configsList).childCount == 2 }
        assertEquals("Frankfurt", text(row(a, 1), R.id.countryText))
    }

    @Test
    fun job9_rowConnectsThroughTheTunnelAndTappingAgainDisconnects() {
        signUp(balanceRub = 100)
        buy("NL")
        val a = open()
        tapConnect(a, 0)
        // The banner and the row button update separately, so the wait needs both.
        waitUntil { banner(a) == a.getString(R.string.banner_connected, "Amsterdam") &&
            text(row(a, 0), R.id.connectButton) == a.getString(R.string.disconnect) }
        // The controller runs this row's config text exactly.
        assertEquals(items().single().config, app.vpnController.activeConfigText)
        row(a, 0).findViewById<Button>(R.id.connectButton).performClick()
        waitUntil { banner(a) == a.getString(R.string.status_disconnected) &&
            text(row(a, 0), R.id.connectButton) == a.getString(R.string.connect) }
        assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
    }

    @Test
    fun job10_drawerHeaderBadgeAndItems() {
        val email = signUp(balanceRub = 100)
        // An admin reply to the new ticket leaves one unread, which the support item shows as its
        // badge.
        runBlocking { app.apiClient.createSupportTicket("Нет связи", "connection", "normal", "Не подключается") }.getOrThrow()
        val ticket = runBlocking { app.apiClient.fetchSupportTickets() }.getOrThrow().items.single()
        TestBackend.admin("admin/support/${ticket.id}/reply", """{"text":"Проверьте ещё раз"}""")
        val a = open()
        val nav = a.findViewById<NavigationView>(R.id.navigationView)
        // The balance reads as whole roubles with the sign, and the badge view exists once tickets
        // have loaded.
        waitUntil { text(nav, R.id.navBalance) == "100 ₽" && nav.menu.findItem(R.id.nav_support).actionView != null }
        assertEquals(email, text(nav, R.id.navEmail))
        assertEquals(a.getString(R.string.email_not_verified), text(nav, R.id.navEmailVerification))
        assertEquals(a.getString(R.string.app_version, "1.0.0"), text(a.window.decorView, R.id.navVersion))
        assertEquals("1", (nav.menu.findItem(R.id.nav_support).actionView as TextView).text.toString())
        // Each drawer item starts one screen, read back as the short class name of the started
        // intent.
        val opened = listOf(R.id.nav_subscribe, R.id.nav_topup, R.id.nav_referral, R.id.nav_support).map {
            nav.menu.performIdentifierAction(it, 0)
            shadowOf(a).nextStartedActivity.component!!.shortClassName
        }
        assertEquals(listOf(".ui.SubscribeActivity", ".ui.TopupActivity", ".ui.ReferralActivity", ".ui.SupportActivity"), opened)
        // Logout finishes the screen, opens login and clears the token.
        nav.menu.performIdentifierAction(R.id.nav_logout, 0)
        waitUntil { a.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(null, app.tokenStore.token)
    }

    @Test
    fun job21_connectingSchedulesRemindersThatNotifyAndComeBackAfterBoot() {
        signUp(balanceRub = 100)
        buy("NL")
        val a = open()
        tapConnect(a, 0)
        waitUntil { app.vpnController.session.value.state == VpnUiState.Connected }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val expiry = Instant.parse(items().single().expiresAt).toEpochMilli()
        // For expiry E, three alarms: E minus 86,400,000 ms (24 h), E minus 3,600,000 ms (1 h),
        // and E itself.
        assertEquals(listOf(expiry - 86_400_000, expiry - 3_600_000, expiry), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
        alarms.scheduledAlarms.forEach { alarms.fireAlarm(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val titles = listOf(R.string.notification_subscription_24h_title, R.string.notification_subscription_1h_title,
            R.string.notification_subscription_expired_title).map { app.getString(it) }
        assertEquals(titles.toSet(), notificationTitles().toSet())
        // Tapping a reminder opens ConfigsActivity.
        val open = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.first().contentIntent
        assertEquals(ConfigsActivity::class.java.name, shadowOf(open).savedIntent.component!!.className)
        // Fired alarms are gone, as after a reboot; the boot broadcast puts them back from the stored session.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // All three alarms are scheduled again from the stored session.
        assertEquals(3, alarms.scheduledAlarms.size)
    }

    @Test
    fun job22_aRequestWithAnExpiredSessionFirstDisconnectsIt() {
        signUp(balanceRub = 100)
        buy("NL")
        val item = items().single()
        // Expiry is set 1.5 s ahead so the connected session outlives it during the sleep.
        val expiry = Instant.now().plusMillis(1500)
        runBlocking { app.vpnController.connect(item.deviceId, item.serverTitle, item.config, expiry.toString()) }.getOrThrow()
        // Sleeps 50 ms past expiry. Any API request must then drop the tunnel first and post only
        // the expired notification.
        Thread.sleep(Duration.between(Instant.now(), expiry).toMillis() + 50)
        runBlocking { app.apiClient.fetchMe() }.getOrThrow()
        assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
        assertEquals(listOf(app.getString(R.string.notification_subscription_expired_title)), notificationTitles())
    }

    @Test
    fun emptyStateOpensSubscribe_andALostLoginGoesToLogin() {
        signUp()
        val a = open()
        assertEquals(a.getString(R.string.empty_configs), text(a.window.decorView, R.id.emptyText))
        assertEquals(listOf(true, false), listOf(R.id.subscribeButton, R.id.retryButton).map { a.findViewById<View>(it).isShown })
        a.findViewById<View>(R.id.subscribeButton).performClick()
        assertEquals(SubscribeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // A token the server rejects, so the refresh sends the screen to login with the token
        // cleared.
        app.tokenStore.token = "expired-token"
        pullToRefresh(a)
        waitUntil { a.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(null, app.tokenStore.token)
    }

    @Test
    fun networkFailureDropsTheTunnelOnceThenShowsTheErrorWithRetry() {
        signUp(balanceRub = 100)
        buy("NL")
        val item = items().single()
        // The tunnel is up before the screen opens, and the failed load brings it down.
        runBlocking { app.vpnController.connect(item.deviceId, item.serverTitle, item.config, item.expiresAt) }.getOrThrow()
        lateinit var a: ConfigsActivity
        withNetworkDown {
            a = Robolectric.buildActivity(ConfigsActivity::class.java, Intent(app, ConfigsActivity::class.java)).setup().get()
            waitTicking { a.findViewById<View>(R.id.retryButton).isShown }
            assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
            assertEquals(a.getString(R.string.configs_network_error), text(a.window.decorView, R.id.emptyText))
        }
        // Once the network is back, retry loads the one row and hides the empty state.
        a.findViewById<View>(R.id.retryButton).performClick()
        waitUntil { a.findViewById<RecyclerView>(R.id.configsList).childCount == 1 }
        assertTrue(!a.findViewById<View>(R.id.emptyState).isShown)
    }

    @Test
    fun rowsRefuseExpiredBlankAndInactive_andAConfigTheParserRejectsShowsItsError() {
        signUp(balanceRub = 1000)
        buy("NL")
        buy("DE")
        val (nl, de) = items()
        // NL is moved into the past and DE's node is switched off. The node is switched back on in
        // finally, even if open fails.
        TestBackend.admin("admin/subscription/${nl.subscriptionId}", """{"expiresAt":"2020-01-01T00:00:00Z"}""")
        TestBackend.admin("admin/node/de-1", """{"active":false}""")
        val a = try { open() } finally { TestBackend.admin("admin/node/de-1", """{"active":true}""") }
        // Both buttons are disabled, but performClick still reaches them, and each toasts the
        // expired status.
        assertEquals(a.getString(R.string.item_status_expired), text(row(a, 0), R.id.statusText))
        for (i in 0..1) {
            val button = row(a, i).findViewById<Button>(R.id.connectButton)
            assertTrue(!button.isEnabled)
            button.performClick()
            assertEquals(a.getString(R.string.item_status_expired), ShadowToast.getTextOfLatestToast())
        }
        // The rows are replaced locally. A blank config is refused before consent is asked, and
        // one without a [Peer] fails in the parser. That parser message is toasted while the
        // session stays disconnected with no error set.
        a.adapter.submit(listOf(de.copy(config = " "), de.copy(config = "[Interface]\nPrivateKey = k\n")))
        shadowOf(Looper.getMainLooper()).idle()
        row(a, 0).findViewById<Button>(R.id.connectButton).performClick()
        assertEquals("Пустой конфиг", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(a).nextStartedActivityForResult)
        tapConnect(a, 1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "A [Peer] with a PublicKey is required" }
        assertEquals(VpnUiState.Disconnected, app.vpnController.session.value.state)
        assertEquals(null, app.vpnController.session.value.error)
    }

    @Test
    fun expiryReachedWhileConnectedDisconnectsByItselfAndNotifies() {
        signUp(balanceRub = 100)
        buy("NL")
        val item = items().single()
        val expiry = Instant.now().plusMillis(1500)
        // The admin moves the real subscription's expiry 1.5 s ahead, so the tunnel reaches it
        // while connected.
        TestBackend.admin("admin/subscription/${item.subscriptionId}", """{"expiresAt":"$expiry"}""")
        val a = open()
        tapConnect(a, 0)
        waitUntil { app.vpnController.session.value.state == VpnUiState.Connected }
        Thread.sleep(Duration.between(Instant.now(), expiry).toMillis() + 50)
        // The controller drops the tunnel on its own, toasts, and posts only the expired
        // notification.
        waitTicking { ShadowToast.getTextOfLatestToast() == "Подписка истекла — соединение отключено" && notificationTitles().isNotEmpty() }
        assertEquals(a.getString(R.string.status_disconnected), banner(a))
        assertEquals(listOf(app.getString(R.string.notification_subscription_expired_title)), notificationTitles())
    }

    @Test
    fun fetchConfigItemsMakesARowPerDeviceOfEachSubscription() {
        signUp(balanceRub = 1000)
        buy("NL")
        // ApiClient.subscribe takes only country and plan, so a raw request asks for 2 devices.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(TestBackend.server.baseUrl + "auth/subscribe")
            .header("Authorization", "Bearer ${app.tokenStore.token}")
            .post("""{"country":"DE","plan":"1m","deviceCount":2}""".toRequestBody("application/json".toMediaType())).build())
            .execute().use { check(it.isSuccessful) }
        val rows = items()
        // One row per device: the 2-device DE subscription gives two rows that share its
        // subscriptionId, each with its own device id.
        assertEquals(listOf("NL Amsterdam 3d 1", "DE Frankfurt 1m 2", "DE Frankfurt 1m 2"),
            rows.map { "${it.country} ${it.serverTitle} ${it.plan} ${it.deviceCount}" })
        assertEquals(rows[1].subscriptionId, rows[2].subscriptionId)
        assertEquals(3, rows.map { it.deviceId }.toSet().size)
        assertTrue(rows.all { it.nodeActive && it.config.startsWith("[Interface]") && !DateFormats.isExpired(it.expiresAt) })
    }
}
