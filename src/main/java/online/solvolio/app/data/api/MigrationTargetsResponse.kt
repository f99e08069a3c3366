/*
 * Migration candidate nodes, defaulting to an empty list, plus the needed slot count and the
 * current node's name.
 */
package online.solvolio.app.data.api

data class MigrationTargetsResponse(
    val nodes: List<MigrationNodeDto> = emptyList(),
    val needSlots: Int? = null,
    val currentNodeName: String? = null,
)
