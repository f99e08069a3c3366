/*
 * Application subclass that builds the shared token store, VPN controller and API client once at
 * process start and publishes itself through the companion's instance.
 */
package online.solvolio.app

import android.app.Application
import online.solvolio.app.data.TokenStore
import online.solvolio.app.data.api.ApiClient
import online.solvolio.app.vpn.VpnController

class KvantApp : Application() {
    lateinit var tokenStore: TokenStore
        private set
    lateinit var apiClient: ApiClient
        private set
    lateinit var vpnController: VpnController
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        tokenStore = TokenStore(this)
        vpnController = VpnController(this)
        // Built last because its callback calls enforceLocalExpiry on vpnController, which must
        // already be assigned.
        apiClient = ApiClient(tokenStore) { vpnController.enforceLocalExpiry() }
    }

    companion object {
        lateinit var instance: KvantApp
            private set
    }
}
