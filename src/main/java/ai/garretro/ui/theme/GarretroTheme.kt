package ai.garretro.ui.theme

import ai.garretro.ui.tokens.Tokens
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

/**
 * CompositionLocals exposing per-app chrome: [LocalTron] carries the resolved
 * chrome colors; [LocalAccent] carries the app's accent color. Views read these as
 * `LocalTron.current` / `LocalAccent.current`. The defaults equal the `default` app
 * palette so an un-provided subtree still renders with real colors.
 */
val LocalTron: ProvidableCompositionLocal<TronColors> = staticCompositionLocalOf { TronColors() }

/**
 * Static local: providing a new value recomposes the whole subtree instead of only the readers.
 */
val LocalAccent: ProvidableCompositionLocal<Color> = staticCompositionLocalOf { Tokens.accentFor("default") }

/**
 * Wraps [content] in a dark [MaterialTheme]: the color scheme carries bg / surface /
 * text / primary from [TronColors], and the [Typography] is a sans-serif type scale
 * derived from the current one.
 *
 * [app] selects the per-app accent. [textScale] multiplies the body/heading `fontSize`s.
 *
 * Also provides [LocalTron] / [LocalAccent] to the subtree.
 */
@Composable
fun GarretroTheme(
    app: String,
    textScale: Float = Tokens.TextScale.md,
    content: @Composable () -> Unit,
) {
    // Chrome colors do not depend on app; only the accent provided below varies per app.
    val tron = TronColors()
    val colorScheme = darkColorScheme(
        primary = tron.primary,
        onPrimary = tron.onAccent,
        secondary = tron.primaryDim,
        background = tron.bg,
        onBackground = tron.text,
        surface = tron.surface,
        onSurface = tron.text,
        surfaceVariant = tron.surfaceRaised,
        onSurfaceVariant = tron.textMuted,
        outline = tron.border,
        error = tron.danger,
    )

    // A fresh style rather than a copy of the existing bodyMedium, so overridden slots keep only
    // family, color, size and weight, and drop any inherited line height or letter spacing.
    val baseBodyMedium = TextStyle(fontFamily = FontFamily.SansSerif, color = tron.text)
    // This reads the enclosing theme's typography, so slots not overridden here keep their
    // inherited values. Sizes scale linearly: a 14.sp token at textScale 1.5 gives 21.sp.
    val tronTypography = MaterialTheme.typography.copy(
        titleLarge = baseBodyMedium.copy(fontSize = Tokens.Text.xl * textScale, fontWeight = FontWeight.Bold),
        titleMedium = baseBodyMedium.copy(fontSize = Tokens.Text.lg * textScale, fontWeight = FontWeight.Bold),
        bodyMedium = baseBodyMedium.copy(fontSize = Tokens.Text.md * textScale),
        bodySmall = baseBodyMedium.copy(fontSize = Tokens.Text.sm * textScale),
        labelMedium = baseBodyMedium.copy(fontSize = Tokens.Text.sm * textScale),
    )

    CompositionLocalProvider(
        LocalTron provides tron,
        LocalAccent provides Tokens.accentFor(app),
    ) {
        MaterialTheme(colorScheme = colorScheme, typography = tronTypography, content = content)
    }
}
