/*
 * Holds one support message: its string fields default to empty strings, and createdAt defaults to
 * null.
 */
package online.solvolio.app.data.api

data class SupportMessageDto(
    val id: String = "",
    val authorType: String = "",
    val text: String = "",
    val createdAt: String? = null,
)
