package ai.garretro.ui.components

import ai.garretro.ui.tokens.Tokens
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Dialog body laid out inside a TronPanel: close header with the title, the content
 * area, then the action row at the bottom.
 */
@Composable
fun BoxScope.TronPanelContent(
    title: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable () -> Unit,
) {
    // spacedBy applies the s3 gap between every child of this Column, including each child that
    // content() emits, not only between the header, content and action row.
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Space.s3)) {
        CloseHeader(title = title, onClose = onClose)
        content()
        ActionRow { actions() }
    }
}
