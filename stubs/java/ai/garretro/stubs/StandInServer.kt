/*
 * Stand-in for the auth server and the update server, over HTTPS on 127.0.0.1:443, where
 * stubs/hosts points the app's hosts.
 * Auth, a plain stand-in for the sign-in service: GET /sign-in approves at once as [handle] and
 * redirects to the redirect URI with a one-time code; POST /api/token exchanges a code and the
 * verifier of its S256 challenge for handle/token/expires_in/refresh_token; POST /api/refresh
 * swaps a live refresh token for a new bearer; POST /api/sign-out revokes a bearer and its refresh
 * token; GET /api/me answers the handle of a live bearer. Unknown or used codes and tokens get 401.
 * Update: GET /api/app/android serves the file [manifest], read on each request.
 */
package ai.garretro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class StandInServer(
    private val handle: String,
    @Volatile var manifest: File,
) {
    private class Reply(val status: Int, val body: String = "", val location: String? = null)
    private class Pending(val challenge: String, val redirectUri: String)

    private val codes = ConcurrentHashMap<String, Pending>()
    /** Live bearer → its refresh token, and refresh token → its bearer. */
    private val bearers = ConcurrentHashMap<String, String>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    fun start() {
        server.httpsConfigurator = HttpsConfigurator(tls())
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            when (exchange.requestMethod + " " + exchange.requestURI.path) {
                "GET /sign-in" -> signIn(query(exchange))
                "POST /api/token" -> token(body(exchange))
                "POST /api/refresh" -> refresh(body(exchange))
                "POST /api/sign-out" -> signOut(body(exchange))
                "GET /api/me" -> me(exchange.requestHeaders.getFirst("Authorization"))
                "GET /api/app/android" -> Reply(200, manifest.readText())
                else -> Reply(404)
            }
        } catch (e: Exception) {
            Reply(500, e.toString())
        }
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.responseHeaders.add("Content-Type", "application/json")
        val bytes = reply.body.toByteArray()
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun signIn(params: Map<String, String>): Reply {
        val redirectUri = params["redirect_uri"]
        val challenge = params["code_challenge"]
        if (redirectUri == null || challenge == null || params["code_challenge_method"] != "S256") return Reply(400)
        val code = newToken()
        codes[code] = Pending(challenge, redirectUri)
        return Reply(302, location = redirectUri + (if ('?' in redirectUri) "&" else "?") + "code=$code")
    }

    private fun token(body: JSONObject): Reply {
        val pending = codes.remove(body.optString("code")) ?: return Reply(401)
        val verifier = body.optString("code_verifier")
        if (s256(verifier) != pending.challenge || body.optString("redirect_uri") != pending.redirectUri) return Reply(401)
        return issue()
    }

    private fun refresh(body: JSONObject): Reply {
        val bearer = refreshTokens.remove(body.optString("refresh_token")) ?: return Reply(401)
        bearers.remove(bearer)
        return issue()
    }

    private fun signOut(body: JSONObject): Reply {
        val refresh = bearers.remove(body.optString("token")) ?: return Reply(401)
        refreshTokens.remove(refresh)
        return Reply(200, "{}")
    }

    private fun me(authorization: String?): Reply {
        val bearer = authorization?.removePrefix("Bearer ")
        if (bearer == null || !bearers.containsKey(bearer)) return Reply(401)
        return Reply(200, JSONObject().put("handle", handle).toString())
    }

    private fun issue(): Reply {
        val bearer = newToken()
        val refresh = newToken()
        bearers[bearer] = refresh
        refreshTokens[refresh] = bearer
        val answer = JSONObject()
            .put("handle", handle)
            .put("token", bearer)
            .put("expires_in", EXPIRES_IN_SECONDS)
            .put("refresh_token", refresh)
        return Reply(200, answer.toString())
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun body(exchange: HttpExchange) = JSONObject(exchange.requestBody.readBytes().decodeToString())

    private fun s256(verifier: String): String = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun newToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(SecureRandom()::nextBytes))

    companion object {
        private const val EXPIRES_IN_SECONDS = 3600L

        /**
         * The one server of this JVM (it holds port 443), signing in as "eli" and serving
         * stubs/update-manifest.json, or the file that -Dstubs.manifest names.
         */
        val shared: StandInServer by lazy {
            StandInServer("eli", File(System.getProperty("stubs.manifest", "stubs/update-manifest.json"))).apply { start() }
        }

        /** TLS with the certificate that stubs/certificate.sh made for the hosts in stubs/hosts. */
        fun tls(): SSLContext {
            val password = "stand-in".toCharArray()
            val keys = KeyStore.getInstance("PKCS12")
            File(System.getProperty("stubs.keystore")).inputStream().use { keys.load(it, password) }
            val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            managers.init(keys, password)
            return SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        }
    }
}
