/*
 * The ui library's example: inside GarretroTheme, an update prompt in a TronPanel, a SearchField
 * and the tiles of two HouseApps, one with its own glyph and accent and one without. Run from the
 * README, it prints the texts on the screen, types a query and saves a screenshot to
 * target/ui-example.png.
 */
package ai.garretro.ui

import ai.garretro.domain.Environment
import ai.garretro.domain.HouseApp
import ai.garretro.domain.appUrl
import ai.garretro.eliphone.saveScreenshot
import ai.garretro.eliphone.screenTexts
import ai.garretro.ui.components.AppIcon
import ai.garretro.ui.components.IconTile
import ai.garretro.ui.components.SearchField
import ai.garretro.ui.components.TronPanel
import ai.garretro.ui.components.TronPanelContent
import ai.garretro.ui.components.UpdatePromptActions
import ai.garretro.ui.theme.GarretroTheme
import ai.garretro.ui.theme.Tron
import ai.garretro.ui.tokens.Tokens
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Notes sets its own glyph and accent key, and Atlas sets neither, so the tile loop below
 * exercises both branches of the `accent ?: id` choice.
 */
private val apps = listOf(
    HouseApp("notes", "Notes", "https://notes.garretro.ai", glyph = "plus", accent = "notes"),
    HouseApp("atlas", "Atlas", "https://atlas.garretro.ai"),
)

@Composable
fun UiExample() {
    // The query lives in remembered state. SearchField shows it and writes each edit back through
    // onQueryChange, which recomposes the field with the new text.
    var query by remember { mutableStateOf("") }
    // The theme is keyed by app name; UiLibraryTest shows this picks that app's entry from
    // Tokens.accents, or the "default" entry when the name has none.
    GarretroTheme(app = "eliphone") {
        Column(
            Modifier.fillMaxSize().background(Tron.colors.bg).padding(Tokens.Space.s4),
            verticalArrangement = Arrangement.spacedBy(Tokens.Space.s4),
        ) {
            TronPanel {
                // With required = false, the prompt offers Later as well as Update; UiLibraryTest
                // shows Later disappears once required is true.
                TronPanelContent(
                    title = "Update available",
                    onClose = { println("close") },
                    content = { Text("EliPhone 0.1.1000005 is ready.", color = Tron.colors.textMuted) },
                    actions = { UpdatePromptActions(required = false, onLater = { println("later") }, onUpdate = { println("update") }) },
                )
            }
            // The submit lambda reads `query` when it runs, so it prints the text typed so far,
            // not the value at composition.
            SearchField(query = query, onQueryChange = { query = it }, onSubmit = { println("search: $query") })
            Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Space.s2)) {
                for (app in apps) {
                    // Neither app sets betaUrl, so for Environment.Beta appUrl falls back to each
                    // app's url, as DomainTest shows for a blank betaUrl.
                    IconTile(label = app.name, onClick = { println("open " + appUrl(app, Environment.Beta)) }) {
                        // Notes passes its accent "notes", while Atlas has no accent and passes
                        // its id "atlas", with a null glyph name.
                        AppIcon(app = app.accent ?: app.id, glyphName = app.glyph)
                    }
                }
            }
        }
    }
}

/**
 * Native graphics make the screenshot hold real pixels, and the qualifiers fix a 360×640 dp xhdpi
 * screen so the output has a set size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UiExampleStart {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun show() {
        compose.setContent { UiExample() }
        // Typing into the node that shows "Search" goes through onQueryChange, and waitForIdle
        // lets that recomposition finish before the texts are read.
        compose.onNodeWithText("Search").performTextInput("notes")
        compose.waitForIdle()
        println(screenTexts(compose).joinToString("\n"))
        saveScreenshot(compose.activity, "target/ui-example.png")
    }
}
