/*
 * One device config of a subscription; expiresAt may be null, and deviceCount is 1 unless given.
 */
package online.solvolio.app.data.api

data class ConfigItem(
    val subscriptionId: String,
    val country: String,
    val serverTitle: String,
    val plan: String,
    val expiresAt: String?,
    val nodeActive: Boolean,
    val deviceId: String,
    val config: String,
    val deviceCount: Int = 1,
)
