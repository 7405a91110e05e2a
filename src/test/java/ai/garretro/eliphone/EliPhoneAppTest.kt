/*
 * Runs the whole app under Robolectric. Each test launches MainActivity, taps buttons through the
 * compose rule and waits for texts on the screen, while the shared StandInServer answers the auth,
 * update-manifest and /api/me requests. The Browser object turns a sign-in page URL into its
 * redirect, and `redirect` hands that back to the activity as a new intent, the way a browser
 * would. Because the server is shared across tests, setUp puts back the default manifest and
 * installs the keystore replacement before each test.
 */
package ai.garretro.eliphone

import ai.garretro.core.auth.TokenStore
import ai.garretro.core.crash.CrashHandler
import ai.garretro.core.http.GarretroHttp
import ai.garretro.core.http.HttpResult
import ai.garretro.core.update.UpdateDecision
import ai.garretro.stubs.AndroidKeyStoreStandIn
import ai.garretro.stubs.Browser
import ai.garretro.stubs.StandInServer
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as EliPhoneApp and MainActivity join it, against the stand-ins from stubs/. */
@RunWith(RobolectricTestRunner::class)
class EliPhoneAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * One server serves every test, so any manifest a test sets stays until setUp replaces it.
     */
    private val server = StandInServer.shared
    /**
     * The application object gives direct access to the app's auth, http and updater fields.
     */
    private val app: EliPhoneApp = ApplicationProvider.getApplicationContext()
    private val me = "https://beta.auth.garretro.ai/api/me"

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        server.manifest = File("stubs/update-manifest.json")
    }

    @Test
    fun launchShowsSignedOutScreenAndUpdateStatus() {
        launch()
        // The default manifest is not newer than the installed versionCode, which shows here as
        // 1000004.
        waitFor("Up to date (1000004)")
        listOf("EliPhone", "Not signed in", "Sign in with Google").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun signInCompletesThroughTheBrowserRedirect() {
        signIn(launch())
        assertEquals("eli", app.auth.current()?.handle)
    }

    @Test
    fun redirectThatStartsTheActivityIsCompletedOnlyOnce() {
        val launcher = launch()
        compose.onNodeWithText("Sign in with Google").performClick()
        val redirect = Browser.open(shadowOf(launcher.get()).nextStartedActivity.data!!.toString())
        // The first activity is destroyed before the redirect arrives, so the redirect becomes the
        // launch intent of a new activity.
        launcher.pause().stop().destroy()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitFor("Signed in as eli")
        // Turning the device re-creates the activity with the same intent.
        activity.recreate()
        compose.waitForIdle()
        // After re-creation, no failure text may appear. completeSignIn takes the pending verifier
        // first, so any second completion of the same redirect would report "no sign-in in
        // progress".
        assertTrue(compose.onAllNodesWithText("Sign-in failed", substring = true).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun sessionIsKeptEncryptedAcrossLaunches() {
        // The second launch must find the session that the first one saved.
        signIn(launch()).pause().stop().destroy()
        launch()
        waitFor("Signed in as eli")
        val stored = app.getSharedPreferences("garretro-session", Context.MODE_PRIVATE).getString("session", null)
        // The stored preference value must not contain the handle in plain text.
        assertFalse(stored!!.contains("eli"))
    }

    @Test
    fun signOutEndsTheSessionHereAndAtTheServer() {
        signIn(launch())
        // The bearer is kept so the server can be asked about it after sign-out.
        val bearer = app.auth.current()!!.bearer
        compose.onNodeWithText("Sign out").performClick()
        waitFor("Not signed in")
        assertNull(TokenStore(app).load())
        // A separate client with the old bearer gets Unauthorised from /api/me, which shows
        // signOut's post reached the server.
        assertTrue(runBlocking { GarretroHttp("test", { bearer }).get(me) } is HttpResult.Unauthorised)
    }

    @Test
    fun failedRedirectsShowTheirReason() {
        val activity = launch()
        // No sign-in was started, so there is no pending verifier.
        redirect(activity, "eliphone://auth?code=stray")
        waitFor("Sign-in failed: no sign-in in progress")
        // Each failed redirect has used up the pending verifier, so sign-in is tapped again to
        // store a fresh one before the next redirect.
        compose.onNodeWithText("Sign in with Google").performClick()
        redirect(activity, "eliphone://auth?error=access_denied")
        waitFor("Sign-in failed: access_denied")
        compose.onNodeWithText("Sign in with Google").performClick()
        redirect(activity, "eliphone://auth?code=forged")
        // The server refuses an unknown code, and completeSignIn maps that refusal to this reason.
        waitFor("Sign-in failed: the code was refused")
    }

    @Test
    fun authedCallsRenewTheBearerNearExpiry() {
        signIn(launch())
        val store = TokenStore(app)
        val session = store.load()!!
        // A freshly issued bearer is not near expiry, so bearer() returns it without a refresh.
        assertEquals(session.bearer, runBlocking { app.auth.bearer() })
        // An expiry one minute away counts as near expiry: the authed get below renews the bearer,
        // so the stored one changes.
        store.save(session.copy(bearerExpiresAt = System.currentTimeMillis() + 60_000))
        val answer = runBlocking { app.http.get(me) }
        assertTrue(answer is HttpResult.Ok && answer.body.contains("eli"))
        assertNotEquals(session.bearer, store.load()!!.bearer)
        // A refresh token the server refuses ends the session.
        store.save(session.copy(bearerExpiresAt = 0, refreshToken = "revoked"))
        assertNull(runBlocking { app.auth.bearer() })
        assertNull(store.load())
    }

    @Test
    fun updateStatusFollowsTheServedManifestOncePerDay() {
        // No manifest file can be served, so the check gives no decision.
        server.manifest = File("target/no-such-manifest.json")
        val activity = launch()
        waitFor("Could not reach the update server")
        // A failed check isn't recorded, so the next resume checks again.
        server.manifest = manifest(versionCode = 1000009, minVersionCode = 1000005)
        activity.pause().resume()
        // Version 1000009 is newer, and minVersionCode 1000005 is above the installed 1000004, so
        // the update is required.
        waitFor("Update required: 0.1.1000009")
        // Within a day of a good check, a resume asks the server nothing: the status stays.
        server.manifest = manifest(versionCode = 1000010, minVersionCode = 0)
        activity.pause().resume()
        val changed = runCatching {
            compose.waitUntil(1_000) { compose.onAllNodesWithText("Update required: 0.1.1000009").fetchSemanticsNodes().isEmpty() }
        }
        // The wait is expected to time out: a failed wait means the required notice stayed on
        // screen.
        assertTrue(changed.isFailure)
    }

    @Test
    fun updateDecisionComparesWithTheInstalledVersion() {
        server.manifest = manifest(versionCode = 1000005, minVersionCode = 1000004)
        // isFirstCheck forces a check. 1000005 is above the installed 1000004, and the installed
        // version is not below minVersionCode 1000004, so the update is Available.
        val available = runBlocking { app.updater.checkIfDue(isFirstCheck = true) }
        assertEquals(UpdateDecision.Available::class, available!!::class)
        server.manifest = manifest(versionCode = 1000005, minVersionCode = 1000006)
        // A minVersionCode above the manifest's own versionCode gives null here rather than
        // Required.
        assertNull(runBlocking { app.updater.checkIfDue(isFirstCheck = true) })
    }

    @Test
    fun uncaughtExceptionIsCapturedUntilCleared() {
        // Calls the default handler directly, as a crash on this thread would.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertTrue(CrashHandler.lastCrash(app)!!.contains("IllegalStateException: boom"))
        CrashHandler.clear(app)
        assertNull(CrashHandler.lastCrash(app))
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Taps sign-in; the stand-in browser goes through the sign-in page to its redirect. */
    private fun signIn(activity: ActivityController<MainActivity>): ActivityController<MainActivity> {
        compose.onNodeWithText("Sign in with Google").performClick()
        // The browser intent started by the tap carries the sign-in page URL.
        val page = shadowOf(activity.get()).nextStartedActivity.data!!
        assertEquals("eliphone", page.getQueryParameter("app"))
        redirect(activity, Browser.open(page.toString()))
        waitFor("Signed in as eli")
        return activity
    }

    private fun redirect(activity: ActivityController<MainActivity>, uri: String) {
        // The BROWSABLE category and the resolveActivity check prove that the app's intent filter
        // routes this URI to MainActivity, as a real redirect would need.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        activity.newIntent(intent)
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun manifest(versionCode: Long, minVersionCode: Long): File =
        File.createTempFile("manifest", ".json").apply {
            deleteOnExit()
            writeText(
                """{"versionCode": $versionCode, "versionName": "0.1.$versionCode", "minVersionCode": $minVersionCode,
                "apkUrl": "https://beta.eliphone.garretro.ai/eliphone.apk", "sha256": "${"ab".repeat(32)}"}""",
            )
        }
}
