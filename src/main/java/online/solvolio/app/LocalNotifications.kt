/*
 * Schedules and shows notifications about a subscription's end time. scheduleSubscriptionExpired
 * first cancels any earlier alarms, then parses the expiry string and sets up to three wake-up
 * alarms: one day before, one hour before and at expiry. Each alarm fires a broadcast to
 * SubscriptionExpiryReceiver that carries a kind extra, and showSubscriptionReminder maps that
 * kind to a notification. restoreSubscriptionExpiry re-runs the scheduling from the expiry string
 * stored in VpnController's preferences. Every notification opens ConfigsActivity and is skipped
 * on Android 13+ when notification permission is not granted.
 */
package online.solvolio.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.time.Instant
import java.time.ZonedDateTime
import online.solvolio.app.ui.ConfigsActivity
import online.solvolio.app.vpn.VpnController

object LocalNotifications {
    const val EXTRA_NOTIFICATION_KIND = "online.solvolio.app.extra.NOTIFICATION_KIND"
    const val ACTION_SUBSCRIPTION_EXPIRED = "online.solvolio.app.action.SUBSCRIPTION_EXPIRED"
    /**
     * Kind values travel in EXTRA_NOTIFICATION_KIND; showSubscriptionReminder ignores any other
     * value.
     */
    const val KIND_24H = "24h"
    const val KIND_1H = "1h"
    const val KIND_EXPIRED = "expired"

    private const val CHANNEL_ID = "subscription_status"

    /**
     * The three alarm intents differ only by extras, which intent matching ignores, so distinct
     * request codes are what keep them as separate PendingIntents.
     */
    private const val EXPIRY_REQUEST_CODE = 4101
    private const val REMINDER_24H_REQUEST_CODE = 4102
    private const val REMINDER_1H_REQUEST_CODE = 4103
    private const val OPEN_CONFIGS_REQUEST_CODE = 4104
    /**
     * Separate ids let the 24h, 1h and expired notices sit side by side, while a repeat of the
     * same kind replaces its earlier notice.
     */
    private const val EXPIRY_NOTIFICATION_ID = 4105
    private const val REMINDER_24H_NOTIFICATION_ID = 4106
    private const val REMINDER_1H_NOTIFICATION_ID = 4107

    /**
     * Creating a channel whose id already exists only updates its name and description, so this is
     * called before every notification.
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_subscription),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_subscription_description)
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * Example: 5 hours before expiry, the one-day offset is already past and scheduleAlarm skips
     * it, so only the 1h and expiry alarms are set.
     */
    fun scheduleSubscriptionExpired(context: Context, expiresAt: String?) {
        val alarms = context.getSystemService(AlarmManager::class.java)
        // Cancelling first drops alarms from an earlier expiry, so a null, blank or unparseable
        // value leaves no reminders at all.
        cancelAlarms(context, alarms)
        val expiresAtMillis = parseMillis(expiresAt) ?: return
        val now = System.currentTimeMillis()
        // An expiry at or before now shows the expired notice at once instead of scheduling
        // anything.
        if (expiresAtMillis <= now) {
            showSubscriptionExpired(context)
            return
        }
        createChannel(context)
        val oneDayBefore = expiresAtMillis - 24 * 60 * 60 * 1000L
        val oneHourBefore = expiresAtMillis - 60 * 60 * 1000L
        scheduleAlarm(alarms, oneDayBefore, now, reminderPendingIntent(context, REMINDER_24H_REQUEST_CODE, KIND_24H))
        scheduleAlarm(alarms, oneHourBefore, now, reminderPendingIntent(context, REMINDER_1H_REQUEST_CODE, KIND_1H))
        scheduleAlarm(alarms, expiresAtMillis, now, reminderPendingIntent(context, EXPIRY_REQUEST_CODE, KIND_EXPIRED))
    }

    fun cancelSubscriptionExpired(context: Context) {
        val alarms = context.getSystemService(AlarmManager::class.java)
        cancelAlarms(context, alarms)
    }

    /**
     * A missing stored value reaches scheduleSubscriptionExpired as null, which only cancels the
     * alarms.
     */
    fun restoreSubscriptionExpiry(context: Context) {
        val prefs = context.getSharedPreferences(VpnController.PREFS, Context.MODE_PRIVATE)
        scheduleSubscriptionExpired(context, prefs.getString(VpnController.KEY_EXPIRES_AT, null))
    }

    fun showSubscriptionExpired(context: Context) {
        showSubscriptionNotification(
            context,
            EXPIRY_NOTIFICATION_ID,
            R.string.notification_subscription_expired_title,
            R.string.notification_subscription_expired_text
        )
    }

    fun showSubscriptionReminder(context: Context, kind: String) {
        when (kind) {
            KIND_24H -> showSubscriptionNotification(
                context,
                REMINDER_24H_NOTIFICATION_ID,
                R.string.notification_subscription_24h_title,
                R.string.notification_subscription_24h_text
            )
            KIND_1H -> showSubscriptionNotification(
                context,
                REMINDER_1H_NOTIFICATION_ID,
                R.string.notification_subscription_1h_title,
                R.string.notification_subscription_1h_text
            )
            KIND_EXPIRED -> showSubscriptionExpired(context)
        }
    }

    private fun showSubscriptionNotification(context: Context, notificationId: Int, titleRes: Int, textRes: Int) {
        // Without the runtime permission on API 33+, the notice is dropped silently rather than
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        createChannel(context)
        val intent = Intent(context, ConfigsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // All notifications share this one request code, so each call updates the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            OPEN_CONFIGS_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_nav_configs)
            .setContentTitle(context.getString(titleRes))
            .setContentText(context.getString(textRes))
            .setStyle(NotificationCompat.BigTextStyle().bigText(context.getString(textRes)))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Any exception from posting is swallowed, so a failed notification never reaches the
        // caller.
        runCatching {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        }
    }

    /**
     * Cancellation matches on request code and intent, so rebuilding each PendingIntent finds the
     * alarm that was set earlier.
     */
    private fun cancelAlarms(context: Context, alarms: AlarmManager) {
        alarms.cancel(reminderPendingIntent(context, EXPIRY_REQUEST_CODE, KIND_EXPIRED))
        alarms.cancel(reminderPendingIntent(context, REMINDER_24H_REQUEST_CODE, KIND_24H))
        alarms.cancel(reminderPendingIntent(context, REMINDER_1H_REQUEST_CODE, KIND_1H))
    }

    private fun scheduleAlarm(alarms: AlarmManager, triggerAtMillis: Long, nowMillis: Long, pendingIntent: PendingIntent) {
        if (triggerAtMillis <= nowMillis) return
        // The alarm may fire during Doze, but delivery time is not exact.
        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
    }

    private fun reminderPendingIntent(context: Context, requestCode: Int, kind: String): PendingIntent {
        val intent = Intent(context, SubscriptionExpiryReceiver::class.java).apply {
            action = ACTION_SUBSCRIPTION_EXPIRED
            putExtra(EXTRA_NOTIFICATION_KIND, kind)
        }
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The string is parsed first as an ISO-8601 instant, then as a zoned date-time. Blank input,
     * or input that neither parser accepts, gives null.
     */
    private fun parseMillis(value: String?): Long? {
        if (value.isNullOrBlank()) return null
        return runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
            ?: runCatching { ZonedDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
    }
}
