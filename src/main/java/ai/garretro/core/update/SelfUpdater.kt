package ai.garretro.core.update

import ai.garretro.core.http.GarretroHttp
import ai.garretro.core.http.HttpResult
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Checks the update manifest at [manifestUrl] when [UpdateSchedule] says a check is owed, and
 * decides against the installed versionCode.
 */
class SelfUpdater(
    private val context: Context,
    private val http: GarretroHttp,
    private val manifestUrl: String,
) {
    /** Held in memory: a new process launches with a check anyway. */
    private var lastCheckedAt: Long? = null
    private var lastDecision: UpdateDecision? = null

    fun installedVersionCode(): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /**
     * The decision of a fresh check when one is owed, else the last one. Null when the server
     * can't be reached or gives no valid manifest; such a check is not recorded, so the next
     * resume tries again.
     */
    suspend fun checkIfDue(isFirstCheck: Boolean): UpdateDecision? {
        val now = System.currentTimeMillis()
        if (!UpdateSchedule.shouldCheck(launch = isFirstCheck, lastCheckedAt = lastCheckedAt, now = now)) {
            return lastDecision
        }
        val result = http.get(manifestUrl) as? HttpResult.Ok ?: return null
        val manifest = runCatching { UpdateManifest.parse(result.body) }.getOrNull() ?: return null
        lastCheckedAt = now
        val installed = installedVersionCode()
        return when {
            manifest.versionCode <= installed -> UpdateDecision.UpToDate
            installed < manifest.minVersionCode -> UpdateDecision.Required(manifest)
            else -> UpdateDecision.Available(manifest)
        }.also { lastDecision = it }
    }
}
