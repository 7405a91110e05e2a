/*
 * Checks the domain rules: Environment's hosts and origins per channel, the accepted shape of a
 * Handle, and HouseApp's checks on construction together with appUrl's choice of URL per channel.
 */
package ai.garretro.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DomainTest {
    @Test
    fun environmentHostsPerChannel() {
        // Production has no channel prefix on its hosts, while Beta prefixes "beta.".
        assertEquals("auth.garretro.ai", Environment.Production.host("auth"))
        assertEquals("https://beta.auth.garretro.ai", Environment.of("beta").authOrigin)
        assertEquals("https://beta.eliphone.garretro.ai", Environment.Beta.origin("eliphone"))
        // A host name containing a dot is refused, and Environment.of matches channel names
        // case-sensitively.
        assertThrows(IllegalArgumentException::class.java) { Environment.Beta.host("a.b") }
        assertThrows(IllegalArgumentException::class.java) { Environment.of("Beta") }
    }

    @Test
    fun handleShape() {
        assertEquals("eli-1", Handle("eli-1").toString())
        // 80 characters are accepted and 81 are refused.
        Handle("a".repeat(80))
        for (bad in listOf("-eli", "Eli", "a".repeat(81))) {
            assertThrows(IllegalArgumentException::class.java) { Handle(bad) }
        }
    }

    @Test
    fun houseAppChecksAndUrlPerChannel() {
        val notes = HouseApp("notes", "Notes", "https://notes.garretro.ai", betaUrl = "https://beta.notes.garretro.ai")
        assertEquals("https://beta.notes.garretro.ai", appUrl(notes, Environment.Beta))
        assertEquals("https://notes.garretro.ai", appUrl(notes, Environment.Production))
        // A blank betaUrl counts as unset, so Beta falls back to url.
        assertEquals("https://notes.garretro.ai", appUrl(notes.copy(betaUrl = " "), Environment.Beta))
        assertThrows(IllegalArgumentException::class.java) { notes.copy(id = "Notes") }
        // copy runs the same checks, so an upper-case id or a non-https url throws.
        assertThrows(IllegalArgumentException::class.java) { notes.copy(url = "http://notes.garretro.ai") }
    }
}
