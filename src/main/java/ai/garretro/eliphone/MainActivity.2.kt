package ai.garretro.eliphone

import ai.garretro.ui.theme.Tron
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Entry screen: shows the signed-in user with a sign-out button, or a sign-in button,
 * followed by an optional error and a note.
 */
@Composable
private fun SignInScreen(
    user: String?,
    error: String?,
    note: String,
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
            // The branch turns only on user being null; any non-null value counts as signed in and
            // gets the sign-out button.
            if (user != null) {
                Text("Signed in as $user", color = Tron.colors.text)
                OutlinedButton(onClick = onSignOut) { Text("Sign out") }
            } else {
                Text("Not signed in", color = Tron.colors.textMuted)
                Button(onClick = onSignIn) { Text("Sign in with Google") }
            }
            // With no error, no element is added, so no extra 16dp gap appears.
            if (error != null) Text(error, color = Tron.colors.danger)
            // The note is always shown.
            Text(
                note,
                color = Tron.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
