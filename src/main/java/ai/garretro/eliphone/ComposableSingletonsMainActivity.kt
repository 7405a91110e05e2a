package ai.garretro.eliphone

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$MainActivityKt` {
    /**
     * Held in an object so every composition reuses one lambda instance per label.
     */
    internal val `lambda$1957392626`: @Composable RowScope.() -> Unit = @Composable {
        Text("Sign Out")
    }

    internal val `lambda$-1154791879`: @Composable RowScope.() -> Unit = @Composable {
        Text("Sign In")
    }
}
