/*
 * Serves "page" locally and fetches it through LoggingInterceptor twice: with no Inspector running
 * it expects one "Nosy" error log, then after Inspector starts one logged request and matching
 * response.
 */
package dev.eldaria.inspect

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingInterceptorTest {
    @Test
    fun reportsEachCallAndHandsOnTheBody() {
        // Port 0 takes any free port.
        val page = HttpServer.create(InetSocketAddress(0), 0)
        // Length 4 matches the bytes of "page".
        page.createContext("/") { it.sendResponseHeaders(200, 4); it.responseBody.use { b -> b.write("page".toByteArray()) } }
        page.start()
        val url = "http://127.0.0.1:${page.address.port}/p"
        fun get() = OkHttpClient.Builder().addInterceptor(LoggingInterceptor()).build()
            .newCall(Request.Builder().url(url).build()).execute().body!!.string()

        assertEquals("page", get())
        // single() demands exactly one entry; only text before the first colon is compared.
        assertEquals("Logger => sending request error", ShadowLog.getLogsForTag("Nosy").single().msg.substringBefore(':'))
        Inspector.start()
        assertEquals("page", get())
        val request = Inspector.requests.single()
        val response = Inspector.responses.single()
        // Id 1 comes from Inspector numbering requests by its list size.
        assertEquals("GET $url 1 200 page", "${request.method} ${request.url} ${response.requestId} ${response.code} ${response.body}")
    }
}
