/*
 * Holds the last state the backend reports for its single tunnel, starting at DOWN; the field is
 * volatile so readers on other threads see each change.
 */
package online.solvolio.app.vpn

import org.amnezia.awg.backend.Tunnel

/**
 * The one tunnel that VpnController hands the backend; it keeps the state the backend reports.
 */
class AwgTunnel : Tunnel {
    @Volatile
    var state: Tunnel.State = Tunnel.State.DOWN
        private set

    override fun getName(): String = NAME

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
    }

    companion object {
        private const val NAME = "kvant"
    }
}
