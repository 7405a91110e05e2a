/*
 * Holds the UI's fixed design values as constants nested in the Tokens object: dp radii, spacing
 * and strokes, sp text sizes, unitless scale, weight and line-height numbers, three color themes,
 * a flat named palette, font-family strings and per-app accent colors. The only logic is
 * accentFor, which looks up an app key in accents by exact, case-sensitive match and otherwise
 * returns the "default" entry, so accentFor("pace") gives 0xFF00FFF2 while accentFor("Pace") falls
 * back to 0xFF00C4B8. If "default" were removed, getValue would throw NoSuchElementException for
 * unknown keys. Theme objects and Palette each hold their own Color literals rather than referring
 * to each other, so changing a shared value in one place leaves the other unchanged.
 */
package ai.garretro.ui.tokens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Design tokens: spacing, radii, strokes, typography, theme palettes and
 * per-app accent colors.
 */
object Tokens {

    // ---- Radius / spacing — dp ----
    object Radius {
        val sm = 4.dp
        val md = 8.dp
        val lg = 12.dp
        /**
         * This is an absolute dp radius, not a percentage, so it fully rounds a shape only while
         * 999dp is at least half the shape's shorter side.
         */
        val full = 999.dp
    }

    /**
     * Each step sN is N times 4dp (s3 = 12dp, s8 = 32dp), and only the declared steps exist, so
     * there is no s7 or s9.
     */
    object Space {
        val s0 = 0.dp
        val s1 = 4.dp
        val s2 = 8.dp
        val s3 = 12.dp
        val s4 = 16.dp
        val s5 = 20.dp
        val s6 = 24.dp
        val s8 = 32.dp
        val s10 = 40.dp
    }

    object Stroke {
        val hairline = 1.dp
        val focus = 2.dp
    }

    // Glow shadow parameters.
    object Glow {
        val blur = 12.dp
        val spread = 0.dp
        val color = Color(0xFF00FFF2) // = Palette.tronCyan
        /**
         * This is kept apart from color, which is opaque with an alpha byte of 0xFF, so it takes
         * effect only where a consumer applies it, for example color.copy(alpha = 0.15f).
         */
        val alpha = 0.15f
    }

    // ---- Typography scale — sp ----
    object Text {
        val sm = 14.sp
        val md = 16.sp
        val lg = 20.sp
        val xl = 24.sp
        val xxl = 32.sp
    }

    // ---- Shape primitives: unitless multipliers — Tokens.TextScale, Weight, Line ----
    object TextScale {
        // text size multipliers
        val sm = 0.875f
        /**
         * These multiply a base size: with Text.md (16sp), sm gives 14sp, which equals Text.sm; lg
         * gives 18sp, which no Text entry holds; and xl gives 20sp, which equals Text.lg rather
         * than Text.xl.
         */
        val md = 1.0f
        val lg = 1.125f
        val xl = 1.25f
    }

    /**
     * These are plain Ints on the 1–1000 scale that Compose's FontWeight(Int) accepts, so they
     * must be wrapped before use, as in FontWeight(400).
     */
    object Weight {
        // named font weights
        val regular = 400
        val bold = 700
    }

    /**
     * These multiply the font size, so using one as a Compose lineHeight means turning it into sp
     * first, for example 16sp × 1.5 = 24sp.
     */
    object Line {
        // named line-height multipliers
        val tight = 1.2f
        val normal = 1.5f
    }

    // ---- Palettes ----
    object Themes {
        /**
         * Dark and Light declare the same member names but share no interface, so code that
         * switches between them has to choose the object at each access.
         */
        object Dark {
            val bg = Color(0xFF121213)
            val surface = Color(0xFF1A1A1B)
            val surfaceRaised = Color(0xFF242426)
            val border = Color(0xFF3A3A3C)
            val text = Color(0xFFFFFFFF)
            val textMuted = Color(0xFF9CA3AF)
            val danger = Color(0xFFE5484D)
            val warning = Color(0xFFE8A33D)
            val success = Color(0xFF4CAF50)
            /**
             * Of the numbered series colors, viz6 is the only one with the same value in Dark and
             * Light.
             */
            val viz1 = Color(0xFF3987E5) // vizBlueD
            val viz2 = Color(0xFFD95926) // vizOrangeD
            val viz3 = Color(0xFF199E70) // vizAquaD
            val viz4 = Color(0xFFC98500) // vizYellowD
            val viz5 = Color(0xFFD55181) // vizMagentaD
            val viz6 = Color(0xFF008300) // vizGreen
            val viz7 = Color(0xFF9085E9) // vizVioletD
            val viz8 = Color(0xFFE66767) // vizRedD
            /**
             * Dark runs the blue scale from 650 down to 150 and Light runs it from 150 up to 650,
             * so vizSeq1 sits at opposite ends of the scale in the two themes.
             */
            val vizSeq1 = Color(0xFF104281) // vizBlue650
            val vizSeq2 = Color(0xFF1C5CAB) // vizBlue550
            val vizSeq3 = Color(0xFF5598E7) // vizBlue350
            val vizSeq4 = Color(0xFF86B6EF) // vizBlue250
            val vizSeq5 = Color(0xFFB7D3F6) // vizBlue150
            val vizGrid = Color(0xFF2C2C2A)
            val vizAxis = Color(0xFF383835)
            /**
             * This is the same literal as vizAxis in this theme, whereas Light gives vizNeutral
             * and vizAxis different values.
             */
            val vizNeutral = Color(0xFF383835)
            val vizGood = Color(0xFF0CA30C)
            val vizWarning = Color(0xFFFAB219)
            val vizSerious = Color(0xFFEC835A)
            val vizCritical = Color(0xFFD03B3B)
            /**
             * Here vizUp reuses vizGood's value and vizDown reuses viz8's value, whereas Light
             * uses 0xFF006300 for vizUp and vizCritical's value for vizDown.
             */
            val vizUp = Color(0xFF0CA30C)
            val vizDown = Color(0xFFE66767)
        }
        object Light {
            val bg = Color(0xFFF8FAFC)
            val surface = Color(0xFFFFFFFF)
            /**
             * Because surface and surfaceRaised are equal in this theme, raised surfaces stand
             * apart from plain ones only in Dark and Tron.
             */
            val surfaceRaised = Color(0xFFFFFFFF)
            val border = Color(0xFFE2E8F0)
            val text = Color(0xFF121213)
            val textMuted = Color(0xFF64748B)
            val danger = Color(0xFFE5484D)
            val warning = Color(0xFFE8A33D)
            val success = Color(0xFF4CAF50)
            val viz1 = Color(0xFF2A78D6) // vizBlueL
            val viz2 = Color(0xFFEB6834) // vizOrangeL
            val viz3 = Color(0xFF1BAF7A) // vizAquaL
            val viz4 = Color(0xFFEDA100) // vizYellowL
            val viz5 = Color(0xFFE87BA4) // vizMagentaL
            val viz6 = Color(0xFF008300) // vizGreen
            val viz7 = Color(0xFF6250D6) // vizVioletL
            val viz8 = Color(0xFFE34948) // vizRedL
            val vizSeq1 = Color(0xFFB7D3F6) // vizBlue150
            val vizSeq2 = Color(0xFF86B6EF) // vizBlue250
            val vizSeq3 = Color(0xFF5598E7) // vizBlue350
            val vizSeq4 = Color(0xFF1C5CAB) // vizBlue550
            val vizSeq5 = Color(0xFF104281) // vizBlue650
            val vizGrid = Color(0xFFE1E0D9)
            val vizAxis = Color(0xFFC3C2B7)
            val vizNeutral = Color(0xFFF0EFEC)
            val vizGood = Color(0xFF0CA30C)
            val vizWarning = Color(0xFFFAB219)
            val vizSerious = Color(0xFFEC835A)
            val vizCritical = Color(0xFFD03B3B)
            val vizUp = Color(0xFF006300)
            val vizDown = Color(0xFFD03B3B)
        }

        /**
         * Tron adds primary and primaryDim and has no viz members, so chart code that reads viz
         * colors cannot take them from this object.
         */
        object Tron {
            val bg = Color(0xFF0A0A0F)
            val surface = Color(0xFF12121B)
            val surfaceRaised = Color(0xFF1A1A2E)
            val border = Color(0xFF2A2A4A)
            val text = Color(0xFFE0E0E0)
            val textMuted = Color(0xFFB7EEF4)
            val primary = Color(0xFF00FFF2)
            val primaryDim = Color(0xFF00C4B8)
            val danger = Color(0xFFE5484D)
            val warning = Color(0xFFE8A33D)
            val success = Color(0xFF4CAF50)
        }
    }

    // ---- Palette ----
    object Palette {
        // neutral scale
        val ink950 = Color(0xFF0A0A0F)
        /**
         * ink900 through ink700 repeat Dark's bg, surface, surfaceRaised and border in that order,
         * while ink950 repeats Tron.bg.
         */
        val ink900 = Color(0xFF121213)
        val ink850 = Color(0xFF1A1A1B)
        val ink800 = Color(0xFF242426)
        val ink700 = Color(0xFF3A3A3C)
        /**
         * grey400 is Dark.textMuted, grey500 is Light.textMuted and grey200 is Light.border, while
         * grey300 appears in no theme.
         */
        val grey400 = Color(0xFF9CA3AF)
        val grey300 = Color(0xFFB0B0B0)
        val grey500 = Color(0xFF64748B)
        val grey200 = Color(0xFFE2E8F0)
        val paper50 = Color(0xFFF8FAFC)
        val white = Color(0xFFFFFFFF)

        // semantic
        val red500 = Color(0xFFE5484D)
        /**
         * Together with red500, these equal the danger, warning and success values repeated in all
         * three themes.
         */
        val amber500 = Color(0xFFE8A33D)
        val green500 = Color(0xFF4CAF50)
        val black = Color(0xFF000000)

        // viz series
        val vizBlueL = Color(0xFF2A78D6)
        val vizOrangeL = Color(0xFFEB6834)
        val vizAquaL = Color(0xFF1BAF7A)
        val vizYellowL = Color(0xFFEDA100)
        val vizMagentaL = Color(0xFFE87BA4)
        val vizGreen = Color(0xFF008300)
        val vizVioletL = Color(0xFF6250D6)
        val vizRedL = Color(0xFFE34948)
        /**
         * The D variants are the values Dark uses for its numbered series colors, and the L
         * variants above are Light's.
         */
        val vizBlueD = Color(0xFF3987E5)
        val vizOrangeD = Color(0xFFD95926)
        val vizAquaD = Color(0xFF199E70)
        val vizYellowD = Color(0xFFC98500)
        val vizMagentaD = Color(0xFFD55181)
        val vizVioletD = Color(0xFF9085E9)
        val vizRedD = Color(0xFFE66767)
        val vizBlue150 = Color(0xFFB7D3F6)
        val vizBlue250 = Color(0xFF86B6EF)
        val vizBlue350 = Color(0xFF5598E7)
        val vizBlue550 = Color(0xFF1C5CAB)
        val vizBlue650 = Color(0xFF104281)
        val vizGridL = Color(0xFFE1E0D9)
        val vizAxisL = Color(0xFFC3C2B7)
        val vizGridD = Color(0xFF2C2C2A)
        val vizAxisD = Color(0xFF383835)
        val vizNeutralL = Color(0xFFF0EFEC)
        val vizNeutralD = Color(0xFF383835)
        val vizGood = Color(0xFF0CA30C)
        val vizWarning = Color(0xFFFAB219)
        val vizSerious = Color(0xFFEC835A)
        val vizCritical = Color(0xFFD03B3B)
        /**
         * This is Light's vizUp, and Palette holds no separate dark up color because Dark reuses
         * vizGood's value.
         */
        val vizUpL = Color(0xFF006300)

        // tron theme
        val tronSurface = Color(0xFF12121B)
        /**
         * These repeat Tron's surface, surfaceRaised, border, primary, primaryDim, text and
         * textMuted.
         */
        val tronRaised = Color(0xFF1A1A2E)
        val tronBorder = Color(0xFF2A2A4A)
        val tronCyan = Color(0xFF00FFF2)
        /**
         * This matches the "default" and "test" accents, so any app key missing from accents gets
         * this color through accentFor.
         */
        val tronCyanDim = Color(0xFF00C4B8)
        val tronText = Color(0xFFE0E0E0)
        val tronMuted = Color(0xFFB7EEF4)
    }

    // ---- Font families ----
    // One sans + one mono stack.
    const val FONT_SANS =
        "'Clear Sans', 'Helvetica Neue', Arial, sans-serif"
    /**
     * Like FONT_SANS, this is a CSS-style fallback list stored as a single string, and Compose's
     * FontFamily has no constructor that parses such a list.
     */
    const val FONT_MONO =
        "ui-monospace, SFMono-Regular, Menlo, Consolas, monospace"

    // ---- Per-app accents ----
    val accents: Map<String, Color> = mapOf(
        "default" to Color(0xFF00C4B8),
        "test" to Color(0xFF00C4B8),
        "connectors" to Color(0xFF7DD3FC),
        "pace" to Color(0xFF00FFF2),
        "timer" to Color(0xFF4CAF50),
        "wordle" to Color(0xFF6AAA64),
        "phosphor" to Color(0xFF66EE66),
        "scan" to Color(0xFFFFFFFF),
        "walkthrough" to Color(0xFFFF00FF),
        "finance" to Color(0xFF3987E5),
        "planning" to Color(0xFFE8A33D),
        "gallery" to Color(0xFF94A656),
        "memory" to Color(0xFFA78BFA),
        "observe" to Color(0xFFE0A526),
        "notes" to Color(0xFFFF8A70),
        "home" to Color(0xFFFFD166),
        "agents" to Color(0xFF38BDF8),
        "music" to Color(0xFFF472B6),
        "maps" to Color(0xFF34D399),
        "mail" to Color(0xFF60A5FA),
        "contacts" to Color(0xFFFDBA74),
        "calendar" to Color(0xFFF87171),
        "city" to Color(0xFFCBD5E1),
        "chat" to Color(0xFF818CF8),
        "running" to Color(0xFFA3E635),
        "launcher" to Color(0xFFC084FC),
        "notify" to Color(0xFFFB7185),
        "security" to Color(0xFF94A3B8),
        "voice" to Color(0xFFFB923C),
    )

    // Content color drawn on top of an accent fill.
    val onAccent: Color = Color(0xFF121213)

    // Unknown apps fall back to the "default" accent.
    fun accentFor(app: String): Color = accents[app] ?: accents.getValue("default")
}
