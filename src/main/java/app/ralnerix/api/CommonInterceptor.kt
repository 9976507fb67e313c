package app.ralnerix.api

import app.ui.DeviceInfo
import app.util.AppConfig
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the device's imei and the app's keyfrom to the query of every request that does not carry
 * them in its URL already (getTrainId and redeemOfferCode send neither).
 */
class CommonInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        if (request.url.queryParameter("imei") == null) {
            url.addQueryParameter("imei", DeviceInfo.imei)
        }
        if (request.url.queryParameter("keyfrom") == null) {
            url.addQueryParameter("keyfrom", AppConfig.appIdentifier)
        }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
