/*
 * An OkHttp interceptor that reports each request before it is sent and, if that report returns an
 * id, reports the matching response afterwards. The response body is read in full and replaced
 * with a copy, so callers still get a body they can read.
 */
package dev.eldaria.inspect

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody

import okio.Buffer

class LoggingInterceptor : Interceptor {

    private val logger: Logger by lazy { Logger() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestId = trackRequest(request = request)
        val response = chain.proceed(request)
        // Without an id, the response is returned as it is.
        return if (requestId != null) trackResponse(requestId = requestId, response = response) else response
    }

    private fun RequestBody.string(): String = Buffer().also { writeTo(it) }.readUtf8()

    /**
     * A missing body is sent as empty text.
     */
    private fun trackRequest(request: Request): String? = Inspect.NetworkRequest.newBuilder()
        .setMethod(request.method)
        .setUrl(request.url.toString())
        .putAllHeaders(request.headers.toMap())
        .setBody(request.body?.string().orEmpty())
        .build().let(logger::trackRequest)

    private fun trackResponse(requestId: String, response: Response): Response {
        val responseBody = response.body ?: return response

        val source = responseBody.source()
        // Asking for Long.MAX_VALUE bytes loads the whole body into the source's buffer before it
        // is copied.
        source.request(Long.MAX_VALUE)
        // The original buffer is consumed for logging; the copy is handed on as the new body.
        val buffer = source.buffer
        val bufferCopy = buffer.clone()

        val logResponse = Inspect.NetworkResponse
            .newBuilder()
            .setRequestId(requestId)
            .setCode(response.code)
            .putAllHeaders(response.headers.toMap())
            .setBody(buffer.readUtf8())
            .build()

        // A failed send is only logged, so the rebuilt response is still returned.
        logger.trackResponse(logResponse)

        return response.newBuilder()
            .body(bufferCopy.asResponseBody(responseBody.contentType(), bufferCopy.size))
            .build()
    }
}
