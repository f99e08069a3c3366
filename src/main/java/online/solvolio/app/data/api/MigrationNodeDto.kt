/*
 * Candidate node for migration whose id and label may come under several field names, with
 * resolvedId and displayName picking the first usable one.
 */
package online.solvolio.app.data.api

/** Узел для миграции; id/title разные имена полей на сервере. */
data class MigrationNodeDto(
    val id: String? = null,
    val nodeId: String? = null,
    val name: String? = null,
    val nodeName: String? = null,
    val title: String? = null,
    val freeSlots: Int? = null,
    val slots: Int? = null,
    val country: String? = null,
) {
    /**
     * Prefers id over nodeId and treats blank values as absent, so id " " with nodeId "n2" gives
     * "n2", and both blank gives null.
     */
    fun resolvedId(): String? = id?.takeIf { it.isNotBlank() } ?: nodeId?.takeIf { it.isNotBlank() }
    /**
     * Tries name, nodeName, title, then the resolved id, and returns an empty string instead of
     * null when all are blank.
     */
    fun displayName(): String =
        name?.takeIf { it.isNotBlank() }
            ?: nodeName?.takeIf { it.isNotBlank() }
            ?: title?.takeIf { it.isNotBlank() }
            ?: resolvedId().orEmpty()
}
