/*
 * Builds the app-wide services when the process starts, after installing the crash handler: it
 * picks the environment and shares one client without auth between sign-in and self-update. A
 * second client reads its header from auth, so other code should only use these fields after
 * onCreate has run.
 */
package ai.garretro.eliphone

import ai.garretro.core.auth.NativeAuth
import ai.garretro.core.auth.TokenStore
import ai.garretro.core.crash.CrashHandler
import ai.garretro.core.http.GarretroHttp
import ai.garretro.core.update.SelfUpdater
import ai.garretro.domain.Environment

import android.app.Application

class EliPhoneApp : Application() {
    lateinit var env: Environment
        private set
    lateinit var http: GarretroHttp
        private set
    lateinit var auth: NativeAuth
        private set
    lateinit var updater: SelfUpdater
        private set

    /**
     * Held only in memory, so it starts false again each time the process restarts.
     */
    private var updateCheckLaunched = false

    /** Marks the update check as launched. Returns true only on the first call. */
    fun isFirstUpdateCheck(): Boolean {
        val first = !updateCheckLaunched
        updateCheckLaunched = true
        return first
    }

    override fun onCreate() {
        super.onCreate()
        CrashHandler.install(this)
        env = Environment.of(BuildConfig.ENVIRONMENT)
        val unauthed = GarretroHttp("EliPhone/${BuildConfig.VERSION_NAME} (${BuildConfig.APPLICATION_ID})")
        auth = NativeAuth(env, AUTH_APP, TokenStore(this), unauthed)
        // The lambda calls auth.bearer() only when the client invokes it, so auth must already be
        // assigned above.
        http = GarretroHttp("EliPhone/${BuildConfig.VERSION_NAME} (${BuildConfig.APPLICATION_ID})", { auth.bearer() })
        // The update endpoint is this environment's origin for the eliphone app plus
        // "/api/app/android".
        updater = SelfUpdater(this, unauthed, env.origin(AUTH_APP) + "/api/app/android")
    }

    companion object {
        const val AUTH_APP = "eliphone"
    }
}
