/*
 * Sends request and response records to a local port over a plaintext gRPC channel, and only logs
 * failures instead of throwing them.
 */
package dev.eldaria.inspect

import io.grpc.ManagedChannelBuilder

class Logger {

    /**
     * The channel and stub are created on first use.
     */
    private val stub: LoggerGrpc.LoggerBlockingStub by lazy {
        ManagedChannelBuilder.forAddress("127.0.0.1", 6969).usePlaintext().build()
            .let(LoggerGrpc::newBlockingStub)
    }

    /**
     * Returns null on any exception, and the interceptor then skips logging the response.
     */
    internal fun trackRequest(request: Inspect.NetworkRequest): String? = try {
        stub.logRequest(request).id
    } catch (ex: Exception) {
        "Logger => sending request error: $ex".log()
        null
    }

    internal fun trackResponse(response: Inspect.NetworkResponse) {
        try {
            stub.logResponse(response)
        } catch (ex: Exception) {
            "Logger => sending response error: $ex".log()
        }
    }
}
