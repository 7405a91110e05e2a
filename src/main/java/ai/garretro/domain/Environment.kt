package ai.garretro.domain

/**
 * The channel a build runs in. Hosts are derived from the channel by a label pattern,
 * not looked up in a table.
 */
enum class Environment(val id: String) {
    Production("production"),
    Beta("beta");

    /**
     * The host for a subsystem in this channel: `auth.garretro.ai` on production,
     * `beta.auth.garretro.ai` on beta.
     */
    fun host(subsystem: String): String {
        // The label is checked first, so the host is always one label under APEX; "a.b" throws.
        require(SUBSYSTEM.matches(subsystem)) { "not a subsystem host label: $subsystem" }
        // Beta adds a label in front of the subsystem and keeps the same apex.
        return if (this == Production) "$subsystem.$APEX" else "beta.$subsystem.$APEX"
    }

    fun origin(subsystem: String): String = "https://" + host(subsystem)

    /** The origin of the auth subsystem. */
    val authOrigin: String get() = origin("auth")

    /**
     * Ids match exactly, so "Beta" or "prod" throws.
     */
    companion object {
        /** The apex domain every subsystem host sits under. */
        const val APEX: String = "garretro.ai"

        /** The shape of any subsystem host label. */
        private val SUBSYSTEM: Regex = Regex("^[a-z][a-z0-9-]{0,40}$")

        /** The channel with the given id; an unknown id throws. */
        fun of(id: String): Environment =
            entries.find { it.id == id } ?: throw IllegalArgumentException("unknown environment: $id")
    }
}
