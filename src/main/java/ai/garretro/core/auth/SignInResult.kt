/*
 * A sign-in either yields a live Session or a failure reason.
 */
package ai.garretro.core.auth

/** Outcome of a sign-in attempt. */
sealed interface SignInResult {
    data class SignedIn(val session: Session) : SignInResult
    data class Failed(val reason: String) : SignInResult
}
