/*
 * Stand-in for the device's browser: opens a page and goes as far as the redirect it ends at,
 * which a browser hands back to the app that claims the redirect's scheme.
 */
package ai.garretro.stubs

import java.net.HttpURLConnection
import java.net.URL

object Browser {
    /** The location that [page] redirects to. */
    fun open(page: String): String {
        val connection = URL(page).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        try {
            check(connection.responseCode in 300..399) { "$page answered ${connection.responseCode}, no redirect" }
            return connection.getHeaderField("Location")
        } finally {
            connection.disconnect()
        }
    }
}
