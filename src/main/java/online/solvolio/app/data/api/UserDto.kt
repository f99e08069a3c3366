/*
 * User identity and email-verification state, with every field nullable and defaulting to null.
 */
package online.solvolio.app.data.api

data class UserDto(
    val id: String? = null,
    val email: String? = null,
    val emailVerified: Boolean? = null,
)
