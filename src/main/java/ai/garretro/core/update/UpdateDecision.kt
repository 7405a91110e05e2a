package ai.garretro.core.update

/** What an update check decided against the installed version. */
sealed interface UpdateDecision {
    data object UpToDate : UpdateDecision

    /** A newer version exists; the installed one still works. */
    data class Available(val manifest: UpdateManifest) : UpdateDecision

    /** The installed version is below the manifest's minVersionCode. */
    data class Required(val manifest: UpdateManifest) : UpdateDecision
}
