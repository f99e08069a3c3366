/*
 * Turns ISO timestamps from the API into Moscow-time display strings and answers expiry questions.
 * Every public function returns a fixed value for null or blank input and parses through
 * parseInstant, catching any failure itself: the display functions fall back to the raw text,
 * isExpired gives false and daysRemaining gives null.
 */
package online.solvolio.app.data

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** Форматирование дат API (ISO) в московском времени. */
object DateFormats {
    private val msk: ZoneId = ZoneId.of("Europe/Moscow")
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    private val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale("ru"))

    fun expiresMsk(iso: String?): String {
        if (iso.isNullOrBlank()) return "—"
        return try {
            val instant = parseInstant(iso)
            formatter.format(instant.atZone(msk)) + " МСК"
        } catch (_: Exception) {
            // Keeps only date and minutes of the raw text, so yyyy-MM-ddTHH:mm:ss becomes
            // yyyy-MM-dd HH:mm.
            iso.take(16).replace('T', ' ')
        }
    }

    fun dateTimeMsk(iso: String?): String {
        if (iso.isNullOrBlank()) return "—"
        return try {
            formatter.format(parseInstant(iso).atZone(msk))
        } catch (_: Exception) {
            iso.take(16).replace('T', ' ')
        }
    }

    fun isExpired(iso: String?): Boolean {
        if (iso.isNullOrBlank()) return false
        return try {
            // An instant equal to now is not yet expired.
            parseInstant(iso).isBefore(Instant.now())
        } catch (_: Exception) {
            false
        }
    }

    fun daysRemaining(iso: String?): Long? {
        if (iso.isNullOrBlank()) return null
        return try {
            val expires = parseInstant(iso)
            val now = Instant.now()
            if (!expires.isAfter(now)) return 0L
            // Ceiling division: any part of a day counts as a whole one, so 1 ms left gives 1, and
            // one day plus 1 ms gives 2.
            val millis = ChronoUnit.MILLIS.between(now, expires).coerceAtLeast(0)
            (millis + DAY_MS - 1) / DAY_MS
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Tries the plain instant form first, then zoned parsing; if both fail, the second exception
     * reaches the caller's catch.
     */
    private fun parseInstant(iso: String): Instant {
        return try {
            Instant.parse(iso)
        } catch (_: Exception) {
            ZonedDateTime.parse(iso).toInstant()
        }
    }
}
