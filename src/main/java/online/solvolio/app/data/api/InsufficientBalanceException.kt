/*
 * Overrides message and passes it on to Exception; shortfallRub is optional and defaults to null.
 */
package online.solvolio.app.data.api

class InsufficientBalanceException(
    val shortfallRub: Double? = null,
    override val message: String,
) : Exception(message)
