package app.ralnerix.api

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * While the system property "app.server.url" names a stand-in server (such as
 * http://127.0.0.1:8765/), sends every request to its scheme, host and port, keeping the request's
 * path and query; so the hosts written in the code stay as they are. Read on each request.
 */
class ServerUrlInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val server = System.getProperty("app.server.url")?.toHttpUrl() ?: return chain.proceed(request)
        val url = request.url.newBuilder()
            .scheme(server.scheme)
            .host(server.host)
            .port(server.port)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
