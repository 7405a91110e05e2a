package ai.garretro.eliphone

import ai.garretro.core.auth.SignInResult
import ai.garretro.core.update.UpdateDecision
import ai.garretro.ui.theme.GarretroTheme
import ai.garretro.ui.theme.Tron

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val app: EliPhoneApp get() = application as EliPhoneApp

    private var handle by mutableStateOf<String?>(null)
    private var message by mutableStateOf<String?>(null)
    private var updateStatus by mutableStateOf("Checking for an update…")

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Restore any saved session first, so a redirect result handled next can overwrite it.
        handle = app.auth.current()?.handle
        // A redirect that cold-starts the activity arrives here; when the activity is already
        // running, it arrives through onNewIntent instead. A re-created activity keeps its old
        // intent, whose redirect was handled when it was first created.
        if (savedInstanceState == null) handleIntent(intent)

        setContent {
            GarretroTheme(app = "eliphone") {
                Surface(modifier = Modifier.fillMaxSize(), color = Tron.colors.bg) {
                    SignInScreen(
                        handle = handle,
                        message = message,
                        updateStatus = updateStatus,
                        onSignIn = { app.auth.startSignIn(this@MainActivity) },
                        onSignOut = {
                            lifecycleScope.launch {
                                app.auth.signOut()
                                // Cleared only after signOut finishes, so the screen never shows
                                // signed out while a session remains.
                                handle = null
                                message = null
                            }
                        },
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground; checkIfDue decides whether a network check
        // actually happens.
        checkForUpdate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replace the stored intent so that later reads of `intent` see this redirect and not the
        // one that first launched the activity.
        setIntent(intent)
        handleIntent(intent)
    }

    // Finishes sign-in when the activity is opened through the "auth" redirect.
    private fun handleIntent(intent: Intent) {
        val data = intent.data ?: return
        if (data.host != "auth") return
        lifecycleScope.launch {
            when (val result = app.auth.completeSignIn(data)) {
                is SignInResult.SignedIn -> {
                    handle = result.session.handle
                    // Drops any earlier failure message.
                    message = null
                }
                is SignInResult.Failed -> message = "Sign-in failed: ${result.reason}"
            }
        }
    }

    private fun checkForUpdate() {
        lifecycleScope.launch {
            val decision = app.updater.checkIfDue(isFirstCheck = app.isFirstUpdateCheck())
            updateStatus = when (decision) {
                is UpdateDecision.UpToDate -> "Up to date (${app.updater.installedVersionCode()})"
                is UpdateDecision.Available -> "Update available: ${decision.manifest.versionName}"
                is UpdateDecision.Required -> "Update required: ${decision.manifest.versionName}"
                // A null decision is shown as an unreachable server.
                null -> "Could not reach the update server"
            }
        }
    }
}

/**
 * Entry screen: shows the signed-in user with a sign-out button, or a sign-in button,
 * followed by an optional message and the update status.
 */
@Composable
private fun SignInScreen(
    handle: String?,
    message: String?,
    updateStatus: String,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Insets are applied before the 24dp padding, so the padding adds to the system bars and
    // cutouts and content never sits under them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "EliPhone",
                style = MaterialTheme.typography.titleLarge,
                color = Tron.colors.text,
            )
            // The branch turns only on handle being null; any non-null value counts as signed in and
            // gets the sign-out button.
            if (handle != null) {
                Text("Signed in as $handle", color = Tron.colors.text)
                OutlinedButton(onClick = onSignOut) { Text("Sign out") }
            } else {
                Text("Not signed in", color = Tron.colors.textMuted)
                Button(onClick = onSignIn) { Text("Sign in with Google") }
            }
            // With no message, no element is added, so no extra 16dp gap appears.
            if (message != null) Text(message, color = Tron.colors.danger)
            // The update status is always shown.
            Text(
                updateStatus,
                color = Tron.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
