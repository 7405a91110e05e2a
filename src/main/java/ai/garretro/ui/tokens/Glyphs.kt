package ai.garretro.ui.tokens

/**
 * Line glyphs as path data in a 24-unit viewport, stroked 2 units wide (see glyph()).
 * Placeholders: one plain shape per name, enough to tell the names apart.
 */
object Glyphs {
    val paths: Map<String, String> = mapOf(
        "search" to "M4 11a7 7 0 1 0 14 0a7 7 0 1 0 -14 0",
        "close" to "M6 6L18 18M18 6L6 18",
        "install" to "M5 9L12 17L19 9Z",
        "grid" to "M5 5H19V19H5Z",
        "plus" to "M12 5V19M5 12H19",
    )
}
