/*
 * Request body that names the target node for a migration by id.
 */
package online.solvolio.app.data.api

data class MigrateRequest(val targetNodeId: String)
