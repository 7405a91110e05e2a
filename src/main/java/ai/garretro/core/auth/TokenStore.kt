/*
 * Keeps two string slots in private SharedPreferences, the session JSON and a one-shot pending
 * verifier, each encrypted with a per-store Keystore AES-GCM key. Writes go through seal, which
 * calls key(), and reads go through unseal. A blob that fails to decode or authenticate is deleted
 * and reads as absent, so a corrupted slot or a regenerated key behaves like an empty store. Each
 * stored value is Base64 of a 12-byte IV followed by the ciphertext and its 128-bit tag.
 */
package ai.garretro.core.auth

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Persists the [Session] and the pending verifier, encrypted at rest.
 *
 * A Keystore AES-GCM key never leaves the device; ciphertext lives in
 * SharedPreferences.
 */
class TokenStore(context: Context, private val name: String = "garretro-session") {
    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * The alias comes from name, so stores with different names use different keys.
     */
    private val alias = "ai.garretro.core.$name"

    fun load(): Session? {
        val text = unseal(KEY) ?: return null
        // Unreadable JSON returns null but leaves the encrypted slot in place.
        return runCatching { Session.fromJson(text) }.getOrNull()
    }

    fun save(session: Session) = seal(KEY, session.toJson())

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }

    /** Stores the verifier until [takePending] reads and removes it. */
    fun savePending(verifier: String) = seal(PENDING, verifier)

    fun takePending(): String? {
        val v = unseal(PENDING)
        // The slot is removed even when unseal returned null, so a verifier can be taken at most
        // once.
        prefs.edit().remove(PENDING).apply()
        return v
    }

    private fun seal(slot: String, plain: String) {
        val cipher = Cipher.getInstance(TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, key())
        // No IV is supplied, so the cipher makes a fresh one on each init. It is prepended so that
        // unseal can slice it back off.
        val blob = cipher.iv + cipher.doFinal(plain.toByteArray())
        prefs.edit().putString(slot, Base64.encodeToString(blob, Base64.NO_WRAP)).apply()
    }

    private fun unseal(slot: String): String? {
        val raw = prefs.getString(slot, null) ?: return null
        return try {
            val blob = Base64.decode(raw, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORM)
            // The first IV_BYTES of the blob are the IV, and 128 is the tag length in bits.
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, blob, 0, IV_BYTES))
            cipher.doFinal(blob, IV_BYTES, blob.size - IV_BYTES).decodeToString()
        } catch (e: Exception) {
            // Undecryptable blob: drop it.
            prefs.edit().remove(slot).apply()
            null
        }
    }

    private fun key(): SecretKey {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (store.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        gen.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return gen.generateKey()
    }

    private companion object {
        const val TRANSFORM = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val KEY = "session"
        const val PENDING = "pending-verifier"
    }
}
