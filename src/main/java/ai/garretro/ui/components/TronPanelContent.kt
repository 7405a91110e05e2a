package ai.garretro.ui.components

import ai.garretro.ui.theme.Tron
import ai.garretro.ui.tokens.Tokens
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Dialog body laid out inside a TronPanel: close header with the title, the content
 * area, then the action row at the bottom.
 */
@Composable
fun BoxScope.TronPanelContent(
    title: String,
    onClose: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // spacedBy applies the s3 gap between every child of this Column, including each child that
    // content() emits, not only between the header, content and action row.
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Space.s3)) {
        CloseHeader(title = title, onClose = onClose)
        content()
        ActionRow { actions() }
    }
}

/** Panel header: the title, then a close button that calls [onClose]. */
@Composable
fun CloseHeader(title: String, onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = Tron.colors.text,
            style = MaterialTheme.typography.titleMedium,
        )
        TronIconButton(icon = "close", label = "Close", onClick = onClose)
    }
}
