/*
 * Builds the app's shared input controls: a themed outlined button, an icon-only button, a
 * right-aligned row for grouping buttons, and a single-line search field. Each one takes its
 * colours from Tron.colors and its sizes from Tokens, so a change to either shifts all four
 * controls together. TronButton passes one interaction source both to the button and to its glow.
 * SearchField reuses TronIconButton as its clear button, and that button sends an empty query back
 * through the caller's onQueryChange.
 */
package ai.garretro.ui.components

import ai.garretro.ui.theme.Tron
import ai.garretro.ui.tokens.Tokens
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/** The standard button: rounded to Radius.md, surface fill with a hairline
 *  border (border colour for secondary, content colour otherwise); primary
 *  buttons glow while pressed or focused. Optional leading glyph. */
@Composable
fun TronButton(
    text: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    kind: ButtonKind = ButtonKind.Secondary,
    enabled: Boolean = true,
) {
    val colors = Tron.colors
    // One colour per kind drives the label, the glyph tint and the glow, and it also drives the
    // border for every kind except Secondary; for example, Danger gives colors.danger to the text,
    // the icon and the outline.
    val content = when (kind) {
        ButtonKind.Primary -> colors.primary
        ButtonKind.Danger -> colors.danger
        ButtonKind.Secondary -> colors.text
    }
    // The source is remembered so it lasts across recompositions, and it is handed to
    // OutlinedButton below, so the pressed and focused states read here track touches and focus on
    // this very button.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Tokens.Radius.md)
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 44.dp)
            .then(
                if (kind == ButtonKind.Primary) {
                    // For Primary the glow is active only while pressed or focused is true, and
                    // both flags update as the interaction source changes.
                    Modifier.tronGlow(
                        color = content,
                        active = pressed || focused,
                    )
                } else {
                    // A bare Modifier adds nothing to the chain, so non-primary buttons keep just
                    // the caller's modifier plus the minimum height.
                    Modifier
                },
            ),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = colors.surface,
            contentColor = content,
        ),
        border = BorderStroke(
            Tokens.Stroke.hairline,
            if (kind == ButtonKind.Secondary) colors.border else content,
        ),
        interactionSource = interaction,
    ) {
        // The icon name serves as the description only when there is no text; otherwise the text
        // already names the button and the glyph stays unlabelled.
        if (icon != null) {
            Glyph(
                name = icon,
                contentDescription = if (text == null) icon else null,
                tint = content,
                size = 20.dp,
            )
        }
        // The gap appears only when both parts are present, so an icon-only or text-only button
        // has no stray padding; for example, icon "add" with text null gets no spacer.
        if (icon != null && text != null) {
            Spacer(Modifier.width(Tokens.Space.s2))
        }
        // The label is held to one unwrapped line so the button keeps a steady height in rows.
        if (text != null) Text(text, softWrap = false, maxLines = 1)
    }
}

/** Icon-only button — always carries its accessible label and keeps the
 *  44-dp minimum tap target. */
@Composable
fun TronIconButton(
    icon: String,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Tron.colors.text,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 44.dp),
    ) {
        // The required label becomes the glyph's content description, so screen readers always
        // have a name for the button.
        Glyph(name = icon, contentDescription = label, tint = tint)
    }
}

/** Right-aligned button group: the standard "Close / Add"-style row. */
@Composable
fun ActionRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // The fillMaxWidth gives the row room to push its children to the end, and spacedBy then puts
    // an s2 gap between each pair; without the full width, End alignment would have no visible
    // effect.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Space.s2, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Search field: IME-submitting, with a trailing clear button that owns
 *  its accessible name ("Clear Search"). */
@Composable
fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
) {
    val colors = Tron.colors
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier
            .fillMaxWidth()
            .border(Tokens.Stroke.hairline, colors.border, RoundedCornerShape(Tokens.Radius.lg)),
        placeholder = { Text(placeholder, color = colors.textMuted) },
        leadingIcon = {
            Glyph(name = "search", contentDescription = null, tint = colors.textMuted)
        },
        trailingIcon = if (query.isNotEmpty()) {
            {
                TronIconButton(
                    icon = "close",
                    label = "Clear Search",
                    onClick = { onQueryChange("") },
                )
            }
        } else {
            // A null trailing icon leaves that slot out entirely when the query is empty.
            null
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
        singleLine = true,
        shape = RoundedCornerShape(Tokens.Radius.lg),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.text,
            unfocusedTextColor = colors.text,
            focusedContainerColor = colors.surface,
            unfocusedContainerColor = colors.surface,
            focusedBorderColor = colors.primary,
            unfocusedBorderColor = colors.border,
            cursorColor = colors.primary,
        ),
    )
}
