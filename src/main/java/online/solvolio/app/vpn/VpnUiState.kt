/*
 * The four tunnel phases the screens show, both transitions included.
 */
package online.solvolio.app.vpn

enum class VpnUiState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
}
