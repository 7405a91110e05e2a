/*
 * Draws the app's line icons and the tiles built from them in Jetpack Compose. Path strings from
 * the Glyphs table are parsed by glyph into stroked 24-unit vectors and kept in a file-wide map,
 * so later lookups of the same name reuse one vector. Glyph and AppIcon both draw through glyph
 * and pass the vector to Icon, which applies its tint over the black stroke set at build time.
 * AppIcon shows a given bitmap as is or else an accent tile. IconTile takes any icon content as a
 * slot and stacks it over a clickable label.
 */
package ai.garretro.ui.components

import ai.garretro.ui.theme.Tron
import ai.garretro.ui.tokens.Glyphs
import ai.garretro.ui.tokens.Tokens
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Cache — the table is fixed; repeat lookups return the same vector
// so a composition doesn't re-parse path data every redraw.
private val glyphCache = HashMap<String, ImageVector>()

/**
 * getOrPut runs the builder only on the first request for a name and stores the result.
 */
fun glyph(name: String): ImageVector = glyphCache.getOrPut(name) {
    // A name missing from the table throws IllegalStateException, and nothing is cached for it.
    val d = Glyphs.paths[name] ?: error("unknown glyph: $name")
    // The viewport matches the 24dp default size, so path coordinates map one unit per dp and the
    // stroke is 2 units wide.
    ImageVector.Builder(
        name = name,
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = PathParser().parsePathString(d).toNodes(),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 2f,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    ).build()
}

/**
 * Line glyph, tinted like text.
 */
@Composable
fun Glyph(
    name: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = Tron.colors.text,
    size: Dp = 24.dp,
) {
    // The size modifier is applied after the caller's modifier.
    Icon(glyph(name), contentDescription, modifier.size(size), tint)
}

/** Package icon when a bitmap is given, otherwise an accent tile with a glyph. */
@Composable
fun AppIcon(
    app: String,
    glyphName: String?,
    bitmap: ImageBitmap? = null,
    size: Dp = 56.dp,
    modifier: Modifier = Modifier,
) {
    // A bitmap wins over the glyph and gets no content description.
    if (bitmap != null) {
        Image(bitmap, null, modifier.size(size))
        return
    }
    // Accent fill + glyph in the on-accent colour.
    Box(
        modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.22f))
            .background(Tokens.accentFor(app)),
        contentAlignment = Alignment.Center,
    ) {
        // Falls back to "grid" when glyphName is null or not in the table, and then to "plus",
        // which is passed to glyph without a table check.
        val name = glyphName?.takeIf { it in Glyphs.paths } ?: "grid".takeIf { it in Glyphs.paths } ?: "plus"
        // The corner radius is 22% and the glyph 50% of the tile, so a 56dp tile gets about 12.3dp
        // corners and a 28dp glyph.
        Icon(glyph(name), null, Modifier.size(size * 0.5f), Tokens.onAccent)
    }
}

/** Glyph over a label. Selection dims the icon backdrop and mutes the label. */
@Composable
fun IconTile(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    selected: Boolean = false,
    icon: @Composable () -> Unit,
) {
    // Clipping comes before combinedClickable so the press ripple follows the rounded corners, and
    // padding comes after it so the padded area also takes touches.
    Column(
        modifier
            .width(80.dp)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .combinedClickable(onClickLabel = label, onLongClick = onLongClick, onClick = onClick)
            .padding(Tokens.Space.s1)
            .semantics(mergeDescendants = false) { contentDescription = label },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Tokens.Space.s1),
    ) {
        // The half-alpha backdrop covers only the icon box, not the label.
        Box(
            if (selected) Modifier.background(Tron.colors.bg.copy(alpha = 0.5f)) else Modifier,
            contentAlignment = Alignment.TopStart,
        ) { icon() }
        // Two lines max; longer labels ellipsize.
        Text(
            label,
            color = if (selected) Tron.colors.textMuted else Tron.colors.text,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
