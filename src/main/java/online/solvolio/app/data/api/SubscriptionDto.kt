/*
 * Holds one subscription record: only id must be given, devices defaults to an empty list and
 * every other field to null.
 */
package online.solvolio.app.data.api

data class SubscriptionDto(
    val id: String,
    val country: String? = null,
    val plan: String? = null,
    val expiresAt: String? = null,
    val nodeActive: Boolean? = null,
    val name: String? = null,
    val serverName: String? = null,
    val nodeName: String? = null,
    val devices: List<DeviceDto> = emptyList(),
)
