// Stand-in for the desktop inspector, which can't be had here: a gRPC Logger server on 6969
// that keeps and prints what it gets. Its main is the example.
package dev.eldaria.inspect

import com.google.protobuf.Empty
import io.grpc.Grpc
import io.grpc.InsecureServerCredentials
import io.grpc.stub.StreamObserver
import okhttp3.OkHttpClient
import okhttp3.Request

object Inspector : LoggerGrpc.LoggerImplBase() {
    val requests = mutableListOf<Inspect.NetworkRequest>()
    val responses = mutableListOf<Inspect.NetworkResponse>()

    override fun logRequest(request: Inspect.NetworkRequest, reply: StreamObserver<Inspect.RequestId>) {
        requests += request
        print(request)
        reply.onNext(Inspect.RequestId.newBuilder().setId("${requests.size}").build())
        reply.onCompleted()
    }

    override fun logResponse(response: Inspect.NetworkResponse, reply: StreamObserver<Empty>) {
        responses += response
        print(response)
        reply.onNext(Empty.getDefaultInstance())
        reply.onCompleted()
    }

    fun start() = Grpc.newServerBuilderForPort(6969, InsecureServerCredentials.create()).addService(this).build().start()
}

fun main(args: Array<String>) {
    val server = Inspector.start()
    val client = OkHttpClient.Builder().addInterceptor(LoggingInterceptor()).build()
    for (url in args) println(client.newCall(Request.Builder().url(url).build()).execute().body?.string())
    server.shutdownNow()
}
