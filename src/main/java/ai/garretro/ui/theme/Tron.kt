/*
 * Gives composables the Tron palette and accent color in effect where they are called; both
 * getters need a composable context.
 */
package ai.garretro.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Tron {
    val colors: TronColors
        @Composable get() = LocalTron.current
    val accent: Color
        @Composable get() = LocalAccent.current
}
