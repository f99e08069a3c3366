/*
 * After a migration, disconnects the VPN if its active device is being removed or belongs to the
 * migrated subscription, then reloads configs and the navigation header.
 */
package online.solvolio.app.ui

internal suspend fun ConfigsActivity.reloadAfterMigration(deviceIdsToRemove: Set<String>, subId: String?) {
    val activeDeviceId = app.vpnController.activeDeviceId()
    if (activeDeviceId != null &&
        (deviceIdsToRemove.contains(activeDeviceId) ||
            (subId != null && adapter.deviceIdsForSubscription(subId).contains(activeDeviceId)))
    ) {
        // Any disconnect failure is swallowed, so the reload and header refresh still run.
        runCatching { app.vpnController.disconnect() }
    }
    loadConfigs()
    refreshNavHeader()
}
