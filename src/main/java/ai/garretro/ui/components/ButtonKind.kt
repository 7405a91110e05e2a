package ai.garretro.ui.components

/** A button's emphasis. */
enum class ButtonKind { Primary, Secondary, Danger }
