/*
 * The start: EliPhoneApp and MainActivity in their host here, Robolectric, with the stand-ins from
 * stubs/ serving the app's hosts. Prints the texts on the screen once it settles and saves a
 * screenshot to target/eliphone.png. -Dsteps="Sign in with Google,restart,Sign out" taps those
 * buttons in turn ("restart" opens the app anew), the stand-in browser going through any page a
 * tap opens. It asserts nothing, and runs only when named (README).
 */
package ai.garretro.eliphone

import ai.garretro.stubs.AndroidKeyStoreStandIn
import ai.garretro.stubs.Browser
import ai.garretro.stubs.StandInServer
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EliPhoneStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        StandInServer.shared
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        show("start", emptyList())
        for (step in System.getProperty("steps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            var before = texts()
            if (step == "restart") {
                activity.pause().stop().destroy()
                activity = Robolectric.buildActivity(MainActivity::class.java).setup()
                before = emptyList()
            } else {
                compose.onNodeWithText(step).performClick()
                compose.waitForIdle()
                shadowOf(activity.get()).nextStartedActivity?.data?.let { page ->
                    activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(Browser.open(page.toString()))))
                }
            }
            show(step, before)
        }
        saveScreenshot(activity.get(), "target/eliphone.png")
    }

    /** Prints the screen once the update check is done and a tap has changed it. */
    private fun show(step: String, before: List<String>) {
        compose.waitUntil(10_000) { texts().let { now -> now != before && now.none { it.startsWith("Checking") } } }
        println("== $step\n" + texts().joinToString("\n"))
    }

    private fun texts(): List<String> = screenTexts(compose)
}
