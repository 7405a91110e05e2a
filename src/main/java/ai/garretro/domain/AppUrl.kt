@file:JvmName("HouseAppKt")

package ai.garretro.domain

/**
 * The web origin this device opens for an app, by channel.
 *
 * On the beta channel an app with a non-blank `betaUrl` opens there; otherwise, or on the
 * production channel, the app opens at its `url`.
 */
fun appUrl(app: HouseApp, env: Environment): String =
    if (env == Environment.Beta && !app.betaUrl.isNullOrBlank()) app.betaUrl else app.url
