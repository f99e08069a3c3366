/*
 * Drives a single AmneziaWG tunnel through GoBackend and mirrors its lifecycle in a StateFlow of
 * VpnSession that callers observe. connect parses a config, brings the tunnel up, then stores
 * device, server title and expiry in SharedPreferences and starts a coroutine that disconnects
 * once the expiry passes. disconnect tears the tunnel down and clears that stored data. Both run
 * on Dispatchers.IO, while the startup check and the expiry watcher run in a main-thread
 * supervisor scope. A stored expiry is also checked at construction and again by
 * enforceLocalExpiry.
 */
package online.solvolio.app.vpn

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import java.io.ByteArrayInputStream
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import online.solvolio.app.LocalNotifications
import online.solvolio.app.data.DateFormats
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.NoopTunnelActionHandler
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config

class VpnController(context: Context) {

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps a failing child, such as the watcher or the startup check, from
     * cancelling the whole scope. Main.immediate runs launched work at once when the caller is
     * already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Built lazily, so GoBackend is only created at the first setState call, not at construction.
     */
    private val backend: GoBackend by lazy {
        GoBackend(appContext, NoopTunnelActionHandler())
    }
    /**
     * The one tunnel object: every setState call targets it, so each connection reuses it.
     */
    private val tunnel = AwgTunnel()

    private val _session = MutableStateFlow(VpnSession())
    val session: StateFlow<VpnSession> = _session.asStateFlow()

    @Volatile
    var activeConfigText: String? = null
        private set
    /**
     * At most one watcher exists, because scheduleExpiryWatch cancels any earlier job before
     * starting a new one.
     */
    private var expiryWatchJob: Job? = null

    init {
        LocalNotifications.createChannel(appContext)
        // On startup, a stored expiry that has passed forces a disconnect with the expired reason.
        // Otherwise the expiry notification is rescheduled from the stored value.
        scope.launch {
            val expiresAt = prefs.getString(KEY_EXPIRES_AT, null)
            if (DateFormats.isExpired(expiresAt)) {
                disconnect(reasonExpired = true)
            } else {
                LocalNotifications.scheduleSubscriptionExpired(appContext, expiresAt)
            }
        }
    }

    /**
     * Returns the system consent Intent while the user has not yet granted VPN permission, and
     * null once it is granted. connect never calls this, so callers must handle it first.
     */
    fun prepareVpnPermission(): Intent? = VpnService.prepare(appContext)

    val isConnected: Boolean
        get() = _session.value.state == VpnUiState.Connected

    /**
     * Reports the device id only while the state is Connected. During Connecting or Disconnecting
     * it returns null.
     */
    fun activeDeviceId(): String? =
        _session.value.deviceId?.takeIf { _session.value.state == VpnUiState.Connected }

    /**
     * Returns true only when it actually disconnected. The in-memory expiry takes precedence over
     * the stored one, so a future session expiry returns false even if prefs hold an older value.
     */
    suspend fun enforceLocalExpiry(): Boolean {
        val expiresAt = _session.value.expiresAt ?: prefs.getString(KEY_EXPIRES_AT, null)
        if (!DateFormats.isExpired(expiresAt)) return false
        // A live or pending connection, or a leftover stored expiry, justifies a disconnect. With
        // none of these there is nothing to tear down, so it returns false.
        val shouldDisconnect = tunnel.state == Tunnel.State.UP ||
            _session.value.state == VpnUiState.Connected ||
            _session.value.state == VpnUiState.Connecting ||
            prefs.getString(KEY_EXPIRES_AT, null) != null
        if (!shouldDisconnect) return false
        disconnect(reasonExpired = true)
        return true
    }

    suspend fun connect(
        deviceId: String,
        serverTitle: String,
        configText: String,
        expiresAt: String? = null,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // An expired value aborts before the tunnel is touched and wipes any stored session
            // data.
            if (DateFormats.isExpired(expiresAt)) {
                clearPersistedSession()
                _session.value = VpnSession(
                    state = VpnUiState.Disconnected,
                    error = "Подписка истекла",
                )
                return@withContext Result.failure<Unit>(
                    IllegalStateException("Подписка истекла"),
                )
            }

            _session.value = VpnSession(
                state = VpnUiState.Connecting,
                deviceId = deviceId,
                serverTitle = serverTitle,
                expiresAt = expiresAt,
            )

            val previous = activeDeviceId()
            if (previous != null && previous != deviceId && tunnel.state == Tunnel.State.UP) {
                backend.setState(tunnel, Tunnel.State.DOWN, null)
            }

            val sanitized = sanitizeConfig(configText)
            val config = Config.parse(ByteArrayInputStream(sanitized.toByteArray(Charsets.UTF_8)))
            // The tunnel comes up before anything is persisted, so stored data only ever describes
            // a connection that reached UP.
            backend.setState(tunnel, Tunnel.State.UP, config)
            activeConfigText = configText

            persistSession(deviceId, serverTitle, expiresAt)
            LocalNotifications.scheduleSubscriptionExpired(appContext, expiresAt)
            _session.value = VpnSession(
                state = VpnUiState.Connected,
                deviceId = deviceId,
                serverTitle = serverTitle,
                expiresAt = expiresAt,
            )
            scheduleExpiryWatch(expiresAt)
            Result.success(Unit)
        } catch (error: Exception) {
            activeConfigText = null
            clearPersistedSession()
            cancelExpiryWatch()
            _session.value = VpnSession(
                state = VpnUiState.Disconnected,
                error = error.message ?: "Не удалось подключить VPN",
            )
            Result.failure(error)
        }
    }

    suspend fun disconnect(reasonExpired: Boolean = false): Result<Unit> = withContext(Dispatchers.IO) {
        // The session is captured before the change, so a failure can restore its device, server
        // and expiry fields.
        val current = _session.value
        try {
            cancelExpiryWatch()
            LocalNotifications.cancelSubscriptionExpired(appContext)
            _session.value = current.copy(state = VpnUiState.Disconnecting, error = null)
            backend.setState(tunnel, Tunnel.State.DOWN, null)
            activeConfigText = null
            clearPersistedSession()
            _session.value = VpnSession(
                state = VpnUiState.Disconnected,
                error = if (reasonExpired) "Подписка истекла — соединение отключено" else null,
            )
            if (reasonExpired) {
                LocalNotifications.showSubscriptionExpired(appContext)
            }
            Result.success(Unit)
        } catch (error: Exception) {
            // On failure the state follows the tunnel's actual state: UP reads as Connected and
            // anything else as Disconnected. The earlier fields are kept.
            _session.value = current.copy(
                state = if (tunnel.state == Tunnel.State.UP) {
                    VpnUiState.Connected
                } else {
                    VpnUiState.Disconnected
                },
                error = error.message ?: "Не удалось отключить",
            )
            Result.failure(error)
        }
    }

    fun clearError() {
        // Only the error is cleared; the state and all other fields stay as they were.
        _session.value = _session.value.copy(error = null)
    }

    // Polls until expiry (at most once a minute) and disconnects once the subscription has run out.
    private fun scheduleExpiryWatch(expiresAtIso: String?) {
        cancelExpiryWatch()
        // A null or blank expiry leaves no watcher running.
        val expiresAt = expiresAtIso?.takeIf { it.isNotBlank() } ?: return
        expiryWatchJob = scope.launch {
            while (isActive) {
                if (DateFormats.isExpired(expiresAt)) {
                    disconnect(reasonExpired = true)
                    break
                }
                // An unparseable expiry ends the loop. The wait is clamped to between 1 and 60
                // seconds: with 90 minutes left it sleeps 60 s, and with 400 ms left it sleeps 1
                // s, then rechecks isExpired.
                val delayMs = millisUntil(expiresAt) ?: break
                delay(delayMs.coerceIn(1_000L, 60_000L))
            }
        }
    }

    private fun cancelExpiryWatch() {
        expiryWatchJob?.cancel()
        expiryWatchJob = null
    }

    /**
     * Tries a plain Instant first, then a ZonedDateTime that carries an offset or zone, and
     * returns null if neither parses. The result turns negative once the time has passed.
     */
    private fun millisUntil(expiresAtIso: String): Long? {
        return try {
            Instant.parse(expiresAtIso).toEpochMilli() - System.currentTimeMillis()
        } catch (_: Exception) {
            try {
                ZonedDateTime.parse(expiresAtIso).toInstant().toEpochMilli() - System.currentTimeMillis()
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun persistSession(deviceId: String, serverTitle: String, expiresAt: String?) {
        // apply writes asynchronously. putString with a null expiry removes that key instead of
        // storing a value.
        prefs.edit()
            .putString(KEY_DEVICE_ID, deviceId)
            .putString(KEY_SERVER_TITLE, serverTitle)
            .putString(KEY_EXPIRES_AT, expiresAt)
            .apply()
    }

    private fun clearPersistedSession() {
        prefs.edit()
            .remove(KEY_DEVICE_ID)
            .remove(KEY_SERVER_TITLE)
            .remove(KEY_EXPIRES_AT)
            .apply()
    }

    private fun isStoredSessionExpired(): Boolean {
        val expiresAt = prefs.getString(KEY_EXPIRES_AT, null) ?: return false
        return DateFormats.isExpired(expiresAt)
    }

    // Comments out empty I2..I5 entries, which the config parser would reject.
    private fun sanitizeConfig(raw: String): String =
        raw.lineSequence().joinToString("\n") { line ->
            val trimmed = line.trim()
            // A line matches only when it is I2 to I5 followed by an equals sign and nothing else,
            // ignoring surrounding spaces. Matched lines lose their indentation, and a line such
            // as I2 = x keeps its original text.
            if (Regex("^I[2-5]\\s*=\\s*$").matches(trimmed)) {
                "#$trimmed"
            } else {
                line
            }
        }

    companion object {
        /**
         * PREFS and KEY_EXPIRES_AT are internal, so other code in the module can read the same
         * file and expiry key.
         */
        internal const val PREFS = "kvant_vpn_session"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_SERVER_TITLE = "server_title"
        internal const val KEY_EXPIRES_AT = "expires_at"
    }
}
