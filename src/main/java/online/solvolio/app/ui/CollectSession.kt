/*
 * Feeds the VPN controller's session flow into a banner collector, suspending while collection
 * runs.
 */
package online.solvolio.app.ui

internal suspend fun ConfigsActivity.collectSession() {
    app.vpnController.session.collect(SessionBannerCollector(this))
}
