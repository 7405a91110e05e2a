package ai.garretro.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Action row for the update prompt. [required] hides the "Later" button. */
@Composable
fun RowScope.UpdatePromptActions(required: Boolean, onLater: () -> Unit, onUpdate: () -> Unit) {
    // When required is true only the Update button remains, so this row offers no way to dismiss.
    if (!required) TronButton(text = "Later", onClick = onLater)
    // Always emitted last, so Update follows Later in the row.
    TronButton(text = "Update", onClick = onUpdate, kind = ButtonKind.Primary, icon = "install")
}
