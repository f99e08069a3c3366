/*
 * Keeps the login token, email and a pending referral code in one preferences file, encrypted with
 * a Keystore-backed AES-256-GCM master key when that can be built. Each setter writes with apply
 * and each getter reads the same prefs instance, so a value is visible to later reads at once.
 */
package online.solvolio.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class TokenStore(context: Context) {
    private val prefs =
        try {
            val masterKey =
                MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
            EncryptedSharedPreferences.create(
                context,
                "kvant_secure_prefs",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (_: Exception) {
            // Used when encrypted setup throws; this file has another name, so it holds none of
            // the encrypted store's entries.
            context.getSharedPreferences("kvant_prefs", Context.MODE_PRIVATE)
        }

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) {
            prefs.edit().putString(KEY_TOKEN, value).apply()
        }

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) {
            prefs.edit().putString(KEY_EMAIL, value).apply()
        }

    /** Реферальный код, ожидающий применения. */
    var pendingReferralCode: String?
        get() = prefs.getString(KEY_PENDING_REFERRAL, null)
        set(value) {
            prefs.edit().putString(KEY_PENDING_REFERRAL, value).apply()
        }

    fun clear() {
        // Wipes every entry in the file, which makes isLoggedIn false and drops any pending
        // referral code.
        prefs.edit().clear().apply()
    }

    /**
     * A blank token counts as logged out, the same as a missing one.
     */
    fun isLoggedIn(): Boolean = !token.isNullOrBlank()

    companion object {
        private const val KEY_TOKEN = "jwt"
        private const val KEY_EMAIL = "email"
        private const val KEY_PENDING_REFERRAL = "pending_referral_code"
    }
}
