/*
 * Holds the Tron palette as an immutable data class, so a no-argument instance reproduces the
 * token palette and copy can swap out single color roles.
 */
package ai.garretro.ui.theme

import ai.garretro.ui.tokens.Tokens
import androidx.compose.ui.graphics.Color

/**
 * Every field except onAccent defaults to a Tokens.Themes.Tron value; onAccent instead takes the
 * shared Tokens.onAccent.
 */
data class TronColors(
    val bg: Color = Tokens.Themes.Tron.bg,
    val surface: Color = Tokens.Themes.Tron.surface,
    val surfaceRaised: Color = Tokens.Themes.Tron.surfaceRaised,
    val border: Color = Tokens.Themes.Tron.border,
    val text: Color = Tokens.Themes.Tron.text,
    val textMuted: Color = Tokens.Themes.Tron.textMuted,
    val primary: Color = Tokens.Themes.Tron.primary,
    val primaryDim: Color = Tokens.Themes.Tron.primaryDim,
    val danger: Color = Tokens.Themes.Tron.danger,
    val warning: Color = Tokens.Themes.Tron.warning,
    val success: Color = Tokens.Themes.Tron.success,
    val onAccent: Color = Tokens.onAccent,
)
