/*
 * Subscription payload naming a country and plan; deviceCount defaults to one when not given.
 */
package online.solvolio.app.data.api

data class SubscribeRequest(
    val country: String,
    val plan: String,
    val deviceCount: Int = 1,
)
