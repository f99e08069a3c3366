/*
 * Carries the HTTP status code together with the exception message.
 */
package online.solvolio.app.data.api

class ApiHttpException(
    val code: Int,
    override val message: String,
) : Exception(message)
