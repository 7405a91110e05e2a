package ai.garretro.core.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The network surface of the SDK (HttpURLConnection only). This layer only ever
 * *classifies and surfaces* server decisions:
 *
 * - never retries: each call makes exactly one attempt, and a `Retry-After` on a
 *   429/503 is surfaced as [HttpResult.RetryLater] for the caller to honour;
 * - never pins or disables TLS (no custom TrustManager/HostnameVerifier): the
 *   platform default trust store and hostname verification are the only policy.
 */
class GarretroHttp(
    /** Sent as the `User-Agent` header on every request. */
    private val userAgent: String,
    /** Bearer per request so a refresh is picked up without rebuilding the client. */
    private val bearer: suspend () -> String? = { null },
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 20_000,
) {
    /** GET with the bearer attached. `https` only — a cleartext scheme throws immediately. */
    suspend fun get(url: String, headers: Map<String, String> = emptyMap()): HttpResult =
        request("GET", url, body = null, headers = headers, withBearer = true)

    /**
     * POST a JSON body. [idempotencyKey] defaults to a fresh random UUID and is
     * sent on every call as `Idempotency-Key`, so a caller that forgets to pass
     * one still cannot emit without a key. Single attempt only — the caller owns
     * retries.
     */
    suspend fun postJson(
        url: String,
        json: String,
        idempotencyKey: String = UUID.randomUUID().toString(),
        headers: Map<String, String> = emptyMap(),
        withBearer: Boolean = true,
    ): HttpResult = request(
        "POST", url, body = json,
        headers = headers + ("Idempotency-Key" to idempotencyKey),
        withBearer = withBearer,
    )

    private suspend fun request(
        method: String,
        url: String,
        body: String?,
        headers: Map<String, String>,
        withBearer: Boolean,
    ): HttpResult = withContext(Dispatchers.IO) {
        // This check runs before the try block, so a non-https URL throws to the caller instead of
        // becoming Unreachable.
        require(url.startsWith("https://")) { "https only: $url" }
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.apply {
                requestMethod = method
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                // Redirects are surfaced, never followed, so Authorization and
                // Idempotency-Key are never forwarded to another location.
                instanceFollowRedirects = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", userAgent)
                // The bearer is fetched on every call. A null token sends no Authorization header.
                if (withBearer) bearer()?.let { setRequestProperty("Authorization", "Bearer $it") }
                // Caller headers are set after Accept, User-Agent and Authorization, so a caller
                // entry with the same name replaces them.
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    // All headers must be set before the body is written, because writing opens
                    // the connection.
                    outputStream.use { it.write(body.toByteArray()) }
                }
            }
            val status = conn.responseCode
            // Any status of 400 or above is read from errorStream, which can be null. A missing
            // stream gives an empty body rather than an exception.
            val text = (if (status >= 400) conn.errorStream else conn.inputStream)
                ?.use { it.readBytes().decodeToString() } ?: ""
            // The status line appears under a null key and is dropped. Repeated headers are joined
            // with commas. Keys are lower-cased so that classify can look up "retry-after"
            // whatever case the server sent.
            val raw = conn.headerFields
                .filterKeys { it != null }
                .mapValues { it.value.joinToString(",") }
                .mapKeys { it.key.lowercase() }
            // The clock is passed in so that classify stays a pure function of its inputs.
            classify(status, text, raw, System.currentTimeMillis())
        } catch (e: IOException) {
            HttpResult.Unreachable(e)
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        /**
         * Status + headers → a typed [HttpResult]. A 429/503 carrying `retry-after`
         * (delta-seconds or HTTP-date) is surfaced as [HttpResult.RetryLater]; a
         * value that cannot be parsed falls to a 60s wait. A 429/503 without the
         * header is a plain failure. 401/403 are classified before `retry-after`
         * is looked at. Header keys are lower-cased by the caller.
         */
        fun classify(status: Int, body: String, headers: Map<String, String>, now: Long): HttpResult = when {
            status in 200..299 -> HttpResult.Ok(status, body, headers)
            status == 401 -> HttpResult.Unauthorised(body)
            status == 403 -> HttpResult.Forbidden(body)
            // 3xx responses are not followed and end up as Failed.
            status == 429 || status == 503 -> headers["retry-after"]
                ?.let { HttpResult.RetryLater(status, retryAfterMillis(it, now) ?: 60_000L) }
                ?: HttpResult.Failed(status, body)
            else -> HttpResult.Failed(status, body)
        }

        /**
         * Parse a `Retry-After` value into a wait in ms, clamped at 0: delta-
         * seconds (`"120"`) or an RFC 1123 HTTP-date (`"Fri, 31 Dec 1999 23:59:59
         * GMT"`). A past HTTP-date gives 0; unparseable → null.
         */
        fun retryAfterMillis(value: String, now: Long): Long? {
            val v = value.trim()
            // "120" gives 120000 ms. A negative number clamps to 0.
            v.toLongOrNull()?.let { return (it * 1000).coerceAtLeast(0L) }
            return try {
                val dateMs = ZonedDateTime.parse(v, DateTimeFormatter.RFC_1123_DATE_TIME)
                    .toInstant().toEpochMilli()
                (dateMs - now).coerceAtLeast(0L)
            } catch (e: Exception) {
                // A null return makes classify fall back to a 60000 ms wait.
                null
            }
        }
    }
}
