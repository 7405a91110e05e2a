package ai.garretro.core.http

import java.io.IOException

/**
 * result shape for HTTP calls: a sealed type keyed on HTTP status
 * and transport failure.
 */
sealed interface HttpResult {

    /**
     * keeps status and headers with the body, so callers can tell success codes apart.
     */
    data class Ok(
        val status: Int,
        val body: String,
        val headers: Map<String, String>,
    ) : HttpResult

    /** request rejected as unauthorised */
    data class Unauthorised(val body: String) : HttpResult

    /** server asked to retry after a delay */
    data class RetryLater(val status: Int, val retryAfterMillis: Long) : HttpResult

    /** request failed with the given status */
    data class Failed(val status: Int, val body: String) : HttpResult

    /** transport failure */
    data class Unreachable(val error: IOException) : HttpResult

    /**
     * kept apart from Unauthorised so callers can handle the two rejections differently.
     */
    data class Forbidden(val body: String) : HttpResult
}
