/*
 * Routes broadcasts: boot completion reschedules the expiry alarms, and any other intent shows the
 * reminder its kind extra names.
 */
package online.solvolio.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Shows the reminder of each alarm that LocalNotifications schedules, and puts the alarms back
 * after a reboot.
 */
class SubscriptionExpiryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            LocalNotifications.restoreSubscriptionExpiry(context)
            return
        }
        // An intent without a kind extra is ignored rather than shown.
        val kind = intent.getStringExtra(LocalNotifications.EXTRA_NOTIFICATION_KIND) ?: return
        LocalNotifications.showSubscriptionReminder(context, kind)
    }
}
