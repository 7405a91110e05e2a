package ai.garretro.ui.components

/**
 * Graceful degradation of the glow effect:
 *  - Full:   shadow drawn on every frame
 *  - Cached: glow rendered once into a bitmap, blitted cheaply
 *  - Press:  glow only while active
 *  - Off:    no glow
 */
enum class GlowMode { Full, Cached, Press, Off }
