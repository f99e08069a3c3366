/*
 * Pairs a required device id with an optional config that defaults to null.
 */
package online.solvolio.app.data.api

data class DeviceDto(
    val deviceId: String,
    val config: String? = null
)
