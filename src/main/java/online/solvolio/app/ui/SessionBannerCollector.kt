/*
 * Applies each VPN session update to the activity by refreshing the banner and redrawing the whole
 * list, then shows any session error as a long toast.
 */
package online.solvolio.app.ui

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import online.solvolio.app.vpn.VpnSession

internal class SessionBannerCollector(private val activity: ConfigsActivity) : FlowCollector<VpnSession> {
    override suspend fun emit(value: VpnSession) {
        activity.updateBanner(value)
        activity.adapter.notifyDataSetChanged()
        value.error?.let { message ->
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            // Clears the controller's error once the toast is shown, so this error is reported to
            // the user here only once.
            activity.app.vpnController.clearError()
        }
    }
}
