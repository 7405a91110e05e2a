package ai.garretro.core.update

/**
 * Whether an update check is owed. A pure function, so the timing rule is testable
 * without an emulator.
 *
 * A launch always checks, as does a first check; otherwise a check is owed once
 * [RESUME_INTERVAL_MS] has passed since the last one.
 */
object UpdateSchedule {
    /**
     * 24 hours is 86,400,000 ms.
     */
    const val RESUME_INTERVAL_MS = 24L * 60 * 60 * 1000L

    /**
     * Exactly one interval after the last check, a check is owed.
     */
    fun shouldCheck(launch: Boolean, lastCheckedAt: Long?, now: Long): Boolean =
        launch || lastCheckedAt == null || now - lastCheckedAt >= RESUME_INTERVAL_MS
}
