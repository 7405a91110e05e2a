/*
 * Tests the ui components on their own inside GarretroTheme, using the compose rule's own
 * activity. Callbacks append to lists or set local variables, and each test then checks the order
 * of calls or the values set. `required` and `query` are snapshot state, so changing them from the
 * test recomposes the content. The covered areas are the update prompt's buttons, the search
 * field's submit and clear, tile clicks with an unknown glyph, and the theme's accent and text
 * scale.
 */
package ai.garretro.ui

import ai.garretro.ui.components.AppIcon
import ai.garretro.ui.components.IconTile
import ai.garretro.ui.components.SearchField
import ai.garretro.ui.components.TronPanel
import ai.garretro.ui.components.TronPanelContent
import ai.garretro.ui.components.UpdatePromptActions
import ai.garretro.ui.components.glyph
import ai.garretro.ui.theme.GarretroTheme
import ai.garretro.ui.theme.LocalAccent
import ai.garretro.ui.tokens.Tokens
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiLibraryTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun updatePanelCallsItsCallbacks() {
        val calls = mutableListOf<String>()
        // A snapshot state, so setting it below recomposes the prompt.
        var required by mutableStateOf(false)
        compose.setContent {
            GarretroTheme(app = "test") {
                TronPanel {
                    TronPanelContent(
                        title = "New version",
                        onClose = { calls += "close" },
                        content = {},
                        actions = { UpdatePromptActions(required, onLater = { calls += "later" }, onUpdate = { calls += "update" }) },
                    )
                }
            }
        }
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Update").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        // The calls arrive in the order of the taps; Close is found by its content description.
        assertEquals(listOf("later", "update", "close"), calls)
        required = true
        // A required update offers no way to postpone.
        compose.onNodeWithText("Later").assertDoesNotExist()
    }

    @Test
    fun searchFieldSubmitsAndClears() {
        var query by mutableStateOf("")
        var submitted = ""
        compose.setContent {
            GarretroTheme(app = "test") { SearchField(query, onQueryChange = { query = it }, onSubmit = { submitted = query }) }
        }
        // The clear icon is shown only while the query is non-empty.
        compose.onNodeWithContentDescription("Clear Search").assertDoesNotExist()
        compose.onNodeWithText("Search").performTextInput("notes")
        // The field now shows "notes" and is found by that text; its IME action runs onSubmit.
        compose.onNodeWithText("notes").performImeAction()
        assertEquals("notes", submitted)
        // Clearing goes through onQueryChange with "", and the icon then disappears again.
        compose.onNodeWithContentDescription("Clear Search").performClick()
        assertEquals("", query)
        compose.onNodeWithContentDescription("Clear Search").assertDoesNotExist()
    }

    @Test
    fun iconTileClicksAndAppIconFallsBackToGrid() {
        val calls = mutableListOf<String>()
        compose.setContent {
            GarretroTheme(app = "test") {
                IconTile(label = "Notes", onClick = { calls += "click" }, onLongClick = { calls += "long" }) {
                    // AppIcon renders with an unknown glyph name without throwing, while glyph()
                    // throws for the same name (see below).
                    AppIcon(app = "notes", glyphName = "no-such-glyph")
                }
            }
        }
        // The tile exposes its label as its content description.
        compose.onNodeWithContentDescription("Notes").performClick()
        compose.onNodeWithContentDescription("Notes").performTouchInput { longClick() }
        assertEquals(listOf("click", "long"), calls)
        assertThrows(IllegalStateException::class.java) { glyph("no-such-glyph") }
    }

    @Test
    fun themeGivesTheAppAccentAndScalesText() {
        val accents = mutableListOf<Color>()
        var bodySize = 0.sp
        compose.setContent {
            // A textScale of 1.5 yields a bodyMedium of 24 sp, which implies a 16 sp base.
            GarretroTheme(app = "notes", textScale = 1.5f) {
                accents += LocalAccent.current
                bodySize = MaterialTheme.typography.bodyMedium.fontSize
            }
            // An app name missing from Tokens.accents gets the "default" accent.
            GarretroTheme(app = "no-such-app") { accents += LocalAccent.current }
        }
        // The accents are recorded in composition order, so the list order matches the two themes.
        assertEquals(listOf(Tokens.accents["notes"], Tokens.accents["default"]), accents)
        assertEquals(24.sp, bodySize)
    }
}
