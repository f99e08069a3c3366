/*
 * Wraps one nullable enabled flag, so callers must treat null apart from false.
 */
package online.solvolio.app.data.api

data class CryptoEnabledResponse(
    val enabled: Boolean? = null
)
