package online.solvolio.app.ui

internal suspend fun ConfigsActivity.migrateLauncher(deviceIdsToRemove: Set<String>, subId: String?) {
    val activeRemotePeer = app.vpnController.activeDeviceId()
    // Disconnect only if the active device is being removed or belongs to subId.
    if (activeRemotePeer != null &&
        (deviceIdsToRemove.contains(activeRemotePeer) ||
            (subId != null && adapter.deviceIdsForSubscription(subId).contains(activeRemotePeer)))
    ) {
        // Disconnect failures are ignored, so the reload still runs.
        runCatching { app.vpnController.disconnect() }
    }
    loadConfigs()
    refreshNavHeader()
}
