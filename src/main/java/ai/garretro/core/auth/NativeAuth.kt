/*
 * Signs in against the auth server of a channel with PKCE (S256): the browser signs the user in
 * at the sign-in page and redirects to the app's redirect URI with a one-time code, which is
 * exchanged together with the pending verifier for a Session. The session is kept in the
 * TokenStore, and its bearer is renewed through the refresh token when it nears expiry.
 */
package ai.garretro.core.auth

import ai.garretro.core.http.GarretroHttp
import ai.garretro.core.http.HttpResult
import ai.garretro.domain.Environment
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONObject

class NativeAuth(
    private val env: Environment,
    /** The app id the auth server signs in for. */
    private val app: String,
    private val store: TokenStore,
    /** Carries no bearer of its own. */
    private val http: GarretroHttp,
) {
    /** The app's manifest takes this URI back to its activity (host "auth"). */
    private val redirectUri = "$app://auth"

    fun current(): Session? = store.load()

    /** Keeps a fresh verifier and opens the browser at the sign-in page with its challenge. */
    fun startSignIn(activity: Activity) {
        val verifier = base64Url(ByteArray(32).also { SecureRandom().nextBytes(it) })
        store.savePending(verifier)
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val page = Uri.parse("${env.authOrigin}/sign-in").buildUpon()
            .appendQueryParameter("app", app)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, page))
    }

    /** Exchanges the code of the redirect [uri] for a session and saves it. */
    suspend fun completeSignIn(uri: Uri): SignInResult {
        // Taken first, so any redirect ends the pending sign-in.
        val verifier = store.takePending() ?: return SignInResult.Failed("no sign-in in progress")
        uri.getQueryParameter("error")?.let { return SignInResult.Failed(it) }
        val code = uri.getQueryParameter("code") ?: return SignInResult.Failed("no code in the redirect")
        val body = JSONObject()
            .put("app", app)
            .put("code", code)
            .put("code_verifier", verifier)
            .put("redirect_uri", redirectUri)
        return when (val result = post("/api/token", body)) {
            is HttpResult.Ok -> runCatching { Session.fromAuthAnswer(result.body, now()) }.fold(
                onSuccess = { store.save(it); SignInResult.SignedIn(it) },
                onFailure = { SignInResult.Failed("unreadable answer from the sign-in server") },
            )
            is HttpResult.Unauthorised, is HttpResult.Forbidden -> SignInResult.Failed("the code was refused")
            is HttpResult.Unreachable -> SignInResult.Failed("the sign-in server can't be reached")
            else -> SignInResult.Failed("the sign-in server is unavailable")
        }
    }

    /** Ends the session at the server (one attempt, whatever it answers) and here. */
    suspend fun signOut() {
        store.load()?.let {
            post("/api/sign-out", JSONObject().put("token", it.bearer).put("refresh_token", it.refreshToken))
        }
        store.clear()
    }

    /**
     * The current bearer, renewed first through the refresh token when the session says so. A
     * refused refresh ends the session; an unreachable server leaves the bearer held.
     */
    suspend fun bearer(): String? {
        val session = store.load() ?: return null
        val refresh = session.refreshToken
        if (refresh == null || !session.needsRenewal(now())) return session.bearer
        return when (val result = post("/api/refresh", JSONObject().put("refresh_token", refresh))) {
            is HttpResult.Ok -> Session.fromAuthAnswer(result.body, now()).also(store::save).bearer
            is HttpResult.Unauthorised, is HttpResult.Forbidden -> {
                store.clear()
                null
            }
            else -> session.bearer
        }
    }

    private suspend fun post(path: String, body: JSONObject): HttpResult =
        http.postJson(env.authOrigin + path, body.toString(), withBearer = false)

    private fun now(): Long = System.currentTimeMillis()

    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
