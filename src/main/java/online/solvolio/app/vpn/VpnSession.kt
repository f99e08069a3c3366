package online.solvolio.app.vpn

/**
 * What the screens show of the tunnel; error is set until the screen has shown it.
 */
data class VpnSession(
    val state: VpnUiState = VpnUiState.Disconnected,
    val deviceId: String? = null,
    val serverTitle: String? = null,
    val expiresAt: String? = null,
    val error: String? = null,
)
