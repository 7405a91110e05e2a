/*
 * Represents an authenticated session with a handle, a bearer token, its absolute expiry in epoch
 * ms and an optional refresh token. It is built either from a server auth answer or from its own
 * JSON form, and toJson and fromJson round-trip each other, including a null refresh token.
 */
package ai.garretro.core.auth

import org.json.JSONObject

data class Session(
    val handle: String,
    /** Bearer token. */
    val bearer: String,
    /** Epoch ms; renew the bearer before this. */
    val bearerExpiresAt: Long,
    /** Swaps for a fresh bearer. Null if the auth answer carried none. */
    val refreshToken: String?,
) {
    /**
     * Also true once the bearer has already expired, because the difference goes negative; with an
     * expiry 5 minutes ahead, 300000 < 600000 gives true.
     */
    fun needsRenewal(now: Long, margin: Long = RENEW_MARGIN_MS): Boolean =
        bearerExpiresAt - now < margin

    fun toJson(): String = JSONObject()
        .put("handle", handle)
        .put("bearer", bearer)
        .put("bearerExpiresAt", bearerExpiresAt)
        .put("refreshToken", refreshToken ?: JSONObject.NULL)
        .toString()

    companion object {
        // Renew once under 10 minutes remain.
        const val RENEW_MARGIN_MS = 10 * 60 * 1000L

        fun fromJson(text: String): Session {
            val o = JSONObject(text)
            return Session(
                handle = o.getString("handle"),
                bearer = o.getString("bearer"),
                bearerExpiresAt = o.getLong("bearerExpiresAt"),
                refreshToken = if (o.isNull("refreshToken")) null else o.getString("refreshToken"),
            )
        }

        /** Build from an auth answer body; `expires_in` is in seconds. */
        fun fromAuthAnswer(body: String, now: Long): Session {
            // optString gives an empty string when refresh_token is absent, so a missing or empty
            // value both become null. An expires_in of 3600 sets the expiry to now + 3600000.
            val o = JSONObject(body)
            return Session(
                handle = o.getString("handle"),
                bearer = o.getString("token"),
                bearerExpiresAt = now + o.getLong("expires_in") * 1000L,
                refreshToken = o.optString("refresh_token").takeIf { it.isNotEmpty() },
            )
        }
    }
}
