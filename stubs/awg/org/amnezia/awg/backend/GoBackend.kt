// Stand-in for the AmneziaWG tunnel library's GoBackend (org.amnezia.awg), which no registry here
// serves. It stands for the device's VPN and moves no packets: it keeps which tunnel is up,
// reports each new state to the tunnel and returns it.
package org.amnezia.awg.backend

import android.content.Context
import org.amnezia.awg.config.Config

class GoBackend(context: Context, handler: NoopTunnelActionHandler) {
    private var upTunnel: Tunnel? = null

    @Synchronized
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val target = when (state) {
            Tunnel.State.TOGGLE -> if (upTunnel === tunnel) Tunnel.State.DOWN else Tunnel.State.UP
            else -> state
        }
        if (target == Tunnel.State.UP) {
            requireNotNull(config) { "A tunnel cannot come up without a config" }
            upTunnel?.takeIf { it !== tunnel }?.onStateChange(Tunnel.State.DOWN)
            upTunnel = tunnel
        } else if (upTunnel === tunnel) {
            upTunnel = null
        }
        tunnel.onStateChange(target)
        return target
    }
}
