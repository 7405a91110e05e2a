/*
 * Runs GarretroHttp against a local HTTPS server that is started once per class with the TLS setup
 * from StandInServer. `/ok` echoes the request body, and `/busy` answers 503 with a Retry-After
 * header. Every handler stores the last request's headers in `seen`, so a test checks headers
 * right after the call that sent them. The third test calls the companion functions classify and
 * retryAfterMillis directly with a fixed clock instead of the server.
 */
package ai.garretro.core.http

import ai.garretro.stubs.StandInServer
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class GarretroHttpTest {
    /**
     * The first argument is the User-Agent and the lambda supplies the bearer; the assertions
     * below show both as request headers.
     */
    private val http = GarretroHttp("EliPhone/test", { "t0ken" })

    @Test
    fun getAndPostOverHttps() = runBlocking {
        assertEquals(200, (http.get("$origin/ok") as HttpResult.Ok).status)
        assertEquals("Bearer t0ken", seen.getFirst("Authorization"))
        assertEquals("EliPhone/test", seen.getFirst("User-Agent"))
        // withBearer = false must drop the Authorization header that the GET above carried.
        val posted = http.postJson("$origin/ok", "{\"a\":1}", withBearer = false)
        assertEquals("{\"a\":1}", (posted as HttpResult.Ok).body)
        assertTrue(seen.getFirst("Idempotency-Key").isNotEmpty())
        assertNull(seen.getFirst("Authorization"))
    }

    @Test
    fun refusalsAndFailuresAreClassified() = runBlocking {
        // The 503 carries "Retry-After: 120", which becomes RetryLater(503, 120_000): 120 seconds
        // in milliseconds.
        assertEquals(HttpResult.RetryLater(503, 120_000), http.get("$origin/busy"))
        // Nothing listens on port 1, so the connection fails and the call returns Unreachable
        // rather than throwing.
        assertTrue(http.get("https://localhost:1/ok") is HttpResult.Unreachable)
        // A plain http URL throws IllegalArgumentException instead of giving an HttpResult. The
        // inner runBlocking is needed because assertThrows takes a non-suspending block.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { http.get("http://localhost/ok") } }
        // This makes runBlocking, and so the test method, return Unit rather than the exception
        // that assertThrows returns, since JUnit needs a void test.
        Unit
    }

    @Test
    fun classifyByStatusAndRetryAfter() {
        // The header map uses the lower-case key "retry-after" and stays empty when no value is
        // given.
        fun classify(status: Int, retryAfter: String? = null) =
            GarretroHttp.classify(status, "b", retryAfter?.let { mapOf("retry-after" to it) } ?: emptyMap(), NOW)
        assertEquals(HttpResult.Unauthorised("b"), classify(401, "5"))
        assertEquals(HttpResult.Forbidden("b"), classify(403))
        // An unreadable Retry-After such as "soon" on a 429 falls back to 60_000 ms.
        assertEquals(HttpResult.RetryLater(429, 60_000), classify(429, "soon"))
        // Without Retry-After a 503 is a plain failure, and a 302 redirect is also reported as
        // Failed.
        assertEquals(HttpResult.Failed(503, "b"), classify(503))
        assertEquals(HttpResult.Failed(302, "b"), classify(302))
        assertEquals(0L, GarretroHttp.retryAfterMillis("-5", NOW))
        // 00:01:40 GMT is 100_000 ms after the epoch, and minus NOW (10_000) that gives 90_000.
        assertEquals(90_000L, GarretroHttp.retryAfterMillis("Thu, 01 Jan 1970 00:01:40 GMT", NOW))
        // A date already past, like a negative delay, gives 0.
        assertEquals(0L, GarretroHttp.retryAfterMillis("Thu, 01 Jan 1970 00:00:00 GMT", NOW))
    }

    companion object {
        private const val NOW = 10_000L
        private lateinit var server: HttpsServer
        private lateinit var origin: String
        /**
         * Written on the server's handler thread and read on the test thread, hence volatile.
         */
        @Volatile
        private lateinit var seen: Headers

        @BeforeClass
        @JvmStatic
        fun serve() {
            // Port 0 lets the system choose a free port, which is then read back into `origin`.
            server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.httpsConfigurator = HttpsConfigurator(StandInServer.tls())
            server.createContext("/ok") { reply(it, 200, it.requestBody.readBytes().decodeToString().ifEmpty { "{}" }) }
            server.createContext("/busy") {
                it.responseHeaders.add("Retry-After", "120")
                reply(it, 503, "")
            }
            server.start()
            origin = "https://localhost:${server.address.port}"
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop(0)

        private fun reply(exchange: HttpExchange, status: Int, body: String) {
            seen = exchange.requestHeaders
            val bytes = body.toByteArray()
            // A length of -1 tells the server no response body follows; any other value fixes the
            // length.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
