package ai.garretro.domain

/**
 * One app in the house's registry, kept whole.
 *
 * The glyph, accent, module and window name are optional; the id must be a registry id
 * and the url must be https.
 */
data class HouseApp(
    val id: String,
    val name: String,
    val url: String,
    /** The app's origin on the beta channel; null when there is none. */
    val betaUrl: String? = null,
    val glyph: String? = null,
    val accent: String? = null,
    val module: String? = null,
    val windowName: String? = null,
) {
    init {
        // The id is checked against the same pattern as Environment's subsystem labels.
        require(ID.matches(id)) { "not a registry id: $id" }
        // Only url must be https; betaUrl is not checked here.
        require(url.startsWith("https://")) { "an app url is https: $url" }
    }

    companion object {
        /** The shape of a registry id. */
        val ID: Regex = Regex("^[a-z][a-z0-9-]{0,40}$")
    }
}
