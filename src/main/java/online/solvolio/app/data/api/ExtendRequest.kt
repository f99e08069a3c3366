/*
 * Bundles a subscription id with a plan; both are required, non-null strings.
 */
package online.solvolio.app.data.api

data class ExtendRequest(
    val subscriptionId: String,
    val plan: String
)
