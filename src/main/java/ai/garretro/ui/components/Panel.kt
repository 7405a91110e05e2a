/*
 * Draws a neon glow behind composables and wraps content in a framed panel. tronGlow reads
 * LocalGlowMode during composition and picks a strategy: no glow, glow only while active, a shadow
 * painted on every draw, or a shadow rendered once into a bitmap and reused. TronPanel chains the
 * default glow before its background, border and padding, so the glow is painted beneath the panel
 * surface.
 */
package ai.garretro.ui.components

import ai.garretro.ui.theme.Tron
import ai.garretro.ui.tokens.Tokens
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp

/**
 * Defaults to Full when nothing is provided; because the local is static, providing a new value
 * recomposes the whole provided subtree.
 */
val LocalGlowMode = staticCompositionLocalOf { GlowMode.Full }

/** Neon glow, degraded per the active GlowMode. */
fun Modifier.tronGlow(
    color: Color = Tokens.Glow.color,
    radius: Dp = Tokens.Radius.md,
    blur: Dp = Tokens.Glow.blur,
    alpha: Float = Tokens.Glow.alpha,
    active: Boolean = false,
): Modifier = composed {
    when (LocalGlowMode.current) {
        GlowMode.Off -> Modifier
        // In Press mode, a call that leaves active at false draws nothing.
        GlowMode.Press -> if (active) fullGlow(color, radius, blur, alpha) else Modifier
        GlowMode.Full -> fullGlow(color, radius, blur, alpha)
        GlowMode.Cached -> cachedGlow(color, radius, blur, alpha)
    }
}

private fun fullGlow(color: Color, radius: Dp, blur: Dp, alpha: Float): Modifier =
    Modifier.drawBehind {
        // The fill is transparent, so only the blurred shadow layer shows around the rounded
        // rectangle.
        val paint = Paint()
        paint.asFrameworkPaint().apply {
            this.color = Color.Transparent.toArgb()
            setShadowLayer(blur.toPx(), 0f, 0f, color.copy(alpha = alpha).toArgb())
        }
        drawContext.canvas.drawRoundRect(
            0f, 0f, size.width, size.height, radius.toPx(), radius.toPx(),
            paint,
        )
    }

private fun cachedGlow(color: Color, radius: Dp, blur: Dp, alpha: Float): Modifier =
    Modifier.drawWithCache {
        // Margin around the panel so the blurred shadow isn't clipped by the bitmap edges.
        val pad = blur.toPx() * 2f
        // Bitmap is padded by twice the blur on each side: blur 8px on a 100×40 panel gives
        // 132×72; coerceAtLeast(1) keeps zero-size layouts from failing createBitmap.
        val bitmap = Bitmap.createBitmap(
            (size.width + 2 * pad).toInt().coerceAtLeast(1),
            (size.height + 2 * pad).toInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        android.graphics.Canvas(bitmap).drawRoundRect(
            pad, pad, pad + size.width, pad + size.height, radius.toPx(), radius.toPx(),
            android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                this.color = Color.Transparent.toArgb()
                setShadowLayer(blur.toPx(), 0f, 0f, color.copy(alpha = alpha).toArgb())
            },
        )
        val imageBitmap = bitmap.asImageBitmap()
        // Drawing at minus pad puts the bitmap's rectangle back over the panel bounds; the cache
        // is rebuilt when the size changes.
        onDrawBehind { drawImage(imageBitmap, topLeft = Offset(-pad, -pad)) }
    }

/** Framed panel surface with an optional glow. */
@Composable
fun TronPanel(
    modifier: Modifier = Modifier,
    glow: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // Matches tronGlow's default radius, so glow corners line up with the background and border.
    val shape = RoundedCornerShape(Tokens.Radius.md)
    val tron = Tron.colors
    Box(
        modifier
            .then(if (glow) Modifier.tronGlow() else Modifier)
            .background(tron.surface, shape)
            .border(Tokens.Stroke.hairline, tron.border, shape)
            .padding(Tokens.Space.s3),
        content = content,
    )
}
