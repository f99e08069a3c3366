/*
 * Retries a failed config load by first disconnecting the VPN, then waiting briefly before
 * reloading; if the disconnect fails, the original load error is shown instead.
 */
package online.solvolio.app.ui

import kotlinx.coroutines.delay

internal suspend fun ConfigsActivity.retryConfigsLoad(error: Throwable) {
    val disconnectResult = app.vpnController.disconnect()
    if (disconnectResult.isFailure) {
        showConfigsLoadError(error)
        return
    }
    delay(500)
    loadConfigs(false)
}
