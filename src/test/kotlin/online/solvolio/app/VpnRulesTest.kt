/*
 * Tests the rules around a VPN session's expiry, and the helpers that format dates, server titles
 * and reminders. Connecting goes through the app's VpnController with made-up config text, and the
 * session's state and error are read from its session flow. Alarms and notifications are read back
 * from the Robolectric shadows of AlarmManager and NotificationManager. Stored sessions are
 * planted by writing the controller's shared preferences directly before building a new
 * controller. Notification permission is granted before each test, so posting is possible on API
 * levels that require it.
 */
package online.solvolio.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import kotlinx.coroutines.runBlocking
import online.solvolio.app.data.CountryNames
import online.solvolio.app.data.DateFormats
import online.solvolio.app.vpn.VpnController
import online.solvolio.app.vpn.VpnUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class VpnRulesTest : BackendTest() {
    /**
     * This is the error the controller sets whenever it ends a session whose subscription has run
     * out, whether at construction or in enforceLocalExpiry.
     */
    private val expiredError = "Подписка истекла — соединение отключено"
    private val vpn get() = app.vpnController
    /**
     * This is the smallest config that the Config parser accepts: an [Interface] with a PrivateKey
     * and one [Peer] with a PublicKey.
     */
    private val config = "[Interface]\nPrivateKey = cHJpdmF0ZQ==\n\n[Peer]\nPublicKey = cHVibGlj\n"
    /**
     * The result is an ISO-8601 instant h hours from now; a negative h gives a time in the past.
     */
    private fun inHours(h: Long) = Instant.now().plus(Duration.ofHours(h)).toString()
    /**
     * By default the subscription ends 48 hours ahead, well clear of any expiry check.
     */
    private fun connect(text: String = config, expiresAt: String? = inHours(48)) =
        runBlocking { vpn.connect("dev-1", "Amsterdam", text, expiresAt) }
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun notificationTitles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Before
    fun grantNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun expiredSubscriptionsAreRefusedAndStoredExpiredSessionsEnded_liveOnesKept() {
        // An expiry already past is refused before a session starts, so no config is kept and no
        // reminder alarms are set.
        assertTrue(connect(expiresAt = inHours(-1)).isFailure)
        assertEquals("Подписка истекла", vpn.session.value.error)
        assertNull(vpn.activeConfigText)
        assertTrue(alarms().isEmpty())
        // enforceLocalExpiry returns false when there is no session to end.
        assertFalse(runBlocking { vpn.enforceLocalExpiry() })
        assertTrue(connect().isSuccess)
        assertFalse(runBlocking { vpn.enforceLocalExpiry() })
        assertEquals(VpnUiState.Connected, vpn.session.value.state)
        // A session stored by an earlier run whose subscription has ended since.
        val prefs = app.getSharedPreferences("kvant_vpn_session", Context.MODE_PRIVATE)
        // commit writes synchronously, so the controller built next reads the planted past expiry.
        prefs.edit().putString("expires_at", inHours(-1)).commit()
        // Building a controller reads the stored session. Finding it expired, the controller ends
        // it, clears the stored expiry and posts the expired notification, as the asserts below
        // show.
        val restarted = VpnController(app)
        waitUntil { notificationTitles().isNotEmpty() }
        assertEquals(expiredError, restarted.session.value.error)
        assertNull(prefs.getString("expires_at", null))
        assertEquals(listOf(app.getString(R.string.notification_subscription_expired_title)), notificationTitles())
        runBlocking { vpn.disconnect() }
        prefs.edit().putString("expires_at", inHours(-1)).commit()
        // true means that enforceLocalExpiry found the stored expiry past and ended the session.
        assertTrue(runBlocking { vpn.enforceLocalExpiry() })
        assertEquals(expiredError, vpn.session.value.error)
        assertNull(prefs.getString("expires_at", null))
    }

    @Test
    fun sanitizeLetsEmptyI2toI5ThroughButTheParserStillRejectsOtherEmptyKeys() {
        // I1 keeps a value, while I2 to I5 are left empty with different spacing. The stored text
        // stays exactly as given, so only the parsed copy is changed.
        val withEmpty = config.replace("[Peer]", "I1 = <b 0x01>\nI2 = \nI3=\n  I4 =\nI5 =  \n\n[Peer]")
        assertTrue(connect(withEmpty).isSuccess)
        assertEquals(VpnUiState.Connected, vpn.session.value.state)
        assertEquals(withEmpty, vpn.activeConfigText)
        assertTrue(connect(config.replace("[Peer]", "I1 =\n[Peer]")).isFailure)
        assertEquals(VpnUiState.Disconnected, vpn.session.value.state)
        assertEquals("Line 4: I1 has no value", vpn.session.value.error)
        assertNull(vpn.activeConfigText)
    }

    @Test
    fun dateFormatsShowMoscowTimeAndCountWholeDaysUp() {
        // 21:30 UTC is 00:30 on the next day in Moscow, which is three hours ahead.
        assertEquals("01.02.2025 00:30 МСК", DateFormats.expiresMsk("2025-01-31T21:30:00Z"))
        assertEquals("31.01.2025 21:30", DateFormats.dateTimeMsk("2025-01-31T21:30:00+03:00[Europe/Moscow]"))
        // Text that does not parse is shown as date and minutes with a space in place of the T,
        // and without the Moscow suffix.
        assertEquals("2025-01-31 21:30", DateFormats.expiresMsk("2025-01-31T21:30:00 later"))
        assertEquals("—", DateFormats.expiresMsk(null))
        // Blank or unparsable expiries count as not expired, and only a past instant counts as
        // expired.
        assertEquals(listOf(true, false, false, false), listOf(inHours(-1), inHours(1), "", "soon").map { DateFormats.isExpired(it) })
        // Part days round up: 25 h gives 2 and 1 h gives 1. 72 h gives 3 because a little time has
        // already passed. Past gives 0, and null or unparsable input gives null.
        assertEquals(listOf(2L, 1L, 3L, 0L, null, null), listOf(inHours(25), inHours(1), inHours(72), inHours(-1), null, "soon")
            .map { DateFormats.daysRemaining(it) })
    }

    @Test
    fun cleanServerTitleDropsOneNumberSuffixAndFallsBackToTheCountry() {
        // The title is trimmed and its one trailing -number suffix dropped.
        assertEquals("Германия", CountryNames.cleanServerTitle(" Германия-2 ", "DE"))
        // Only the last suffix goes, so A-1-2 becomes A-1.
        assertEquals("A-1", CountryNames.cleanServerTitle("A-1-2", "DE"))
        // With no title, the country's name comes from the code, which here is lower case.
        assertEquals("Германия", CountryNames.cleanServerTitle(null, "de"))
        // Dropping the suffix leaves nothing, and with no country either, the generic fallback is
        // used.
        assertEquals("Сервер", CountryNames.cleanServerTitle("-3", null))
        // A blank title with a code that is not in the table falls back to the code itself.
        assertEquals("xx", CountryNames.cleanServerTitle(" ", "xx"))
    }

    @Test
    fun remindersFallADayAndAnHourBeforeExpiryAndAtIt_pastTimesAreSkipped() {
        // Each alarm is paired with the kind extra taken from the intent saved in its
        // PendingIntent.
        fun scheduled() = alarms().map { it.triggerAtTime to shadowOf(it.operation).savedIntent.getStringExtra(LocalNotifications.EXTRA_NOTIFICATION_KIND) }
        val expiry = Instant.now().plus(Duration.ofDays(2)).toEpochMilli()
        LocalNotifications.scheduleSubscriptionExpired(app, Instant.ofEpochMilli(expiry).toString())
        // Two days ahead, alarms fall 86,400,000 ms before expiry, 3,600,000 ms before it and at
        // expiry, each tagged with its kind.
        assertEquals(listOf(expiry - 86_400_000 to "24h", expiry - 3_600_000 to "1h", expiry to "expired"), scheduled().sortedBy { it.first })
        assertTrue(alarms().all { it.type == AlarmManager.RTC_WAKEUP })
        val soon = Instant.now().plus(Duration.ofHours(5)).toEpochMilli()
        LocalNotifications.scheduleSubscriptionExpired(app, Instant.ofEpochMilli(soon).toString())
        // Five hours ahead, the 24-hour reminder would be in the past and is skipped. The three
        // earlier alarms were also replaced, not added to.
        assertEquals(listOf(soon - 3_600_000 to "1h", soon to "expired"), scheduled().sortedBy { it.first })
        // A null expiry cancels every reminder.
        LocalNotifications.scheduleSubscriptionExpired(app, null)
        assertTrue(alarms().isEmpty())
        // An expiry already past sets no alarms; instead the expired notification is posted at
        // once, and it is the only one.
        LocalNotifications.scheduleSubscriptionExpired(app, inHours(-1))
        assertTrue(alarms().isEmpty())
        assertEquals(listOf(app.getString(R.string.notification_subscription_expired_title)), notificationTitles())
    }
}
