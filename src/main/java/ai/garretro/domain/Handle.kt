package ai.garretro.domain

/**
 * A handle: a lowercase letter or digit, then up to 79 lowercase letters, digits or hyphens.
 *
 * This type checks only the shape; it does no reservation checking.
 */
@JvmInline
value class Handle(val value: String) {
    /**
     * The check runs on every construction, so a held Handle is 1 to 80 characters.
     */
    init {
        require(PATTERN.matches(value)) { "not a handle: $value" }
    }

    override fun toString(): String = value

    companion object {
        val PATTERN: Regex = Regex("^[a-z0-9][a-z0-9-]{0,79}$")
    }
}
