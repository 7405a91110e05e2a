package ai.garretro.core.update

import org.json.JSONObject

/**
 * A version document, hand-parsed from JSON and validated field by field.
 */
data class UpdateManifest(
    /** Monotonic version number; `versionName` is for humans. */
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    /** The oldest versionCode this manifest still applies to; between 0 and [versionCode]. */
    val minVersionCode: Long,
) {
    companion object {
        /**
         * The pattern accepts only lowercase hex, so the digest is lowercased before it is
         * matched; uppercase input still passes.
         */
        private val SHA256 = Regex("^[0-9a-f]{64}$")

        /**
         * Parses and checks the fields. Throws [IllegalArgumentException] on an invalid
         * field, and a JSON exception on malformed input.
         */
        fun parse(body: String): UpdateManifest {
            val json = JSONObject(body)
            // Required keys are read before any check, so a missing one throws a JSON exception; a
            // missing minVersionCode becomes 0.
            val m = UpdateManifest(
                versionCode = json.getLong("versionCode"),
                versionName = json.getString("versionName"),
                apkUrl = json.getString("apkUrl"),
                sha256 = json.getString("sha256").lowercase(),
                minVersionCode = json.optLong("minVersionCode", 0L),
            )
            require(m.versionCode > 0) { "versionCode must be positive" }
            require(m.versionName.isNotBlank()) { "versionName is required" }
            require(m.apkUrl.startsWith("https://")) { "apkUrl must be https" }
            require(SHA256.matches(m.sha256)) { "sha256 must be 64 hex characters" }
            // The range is inclusive: with versionCode 12, a minVersionCode of 12 passes and 13
            // fails.
            require(m.minVersionCode in 0..m.versionCode) {
                "minVersionCode must be between 0 and versionCode"
            }
            return m
        }
    }
}
