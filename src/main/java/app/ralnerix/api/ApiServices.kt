/*
 * Builds two Retrofit services that share one OkHttp client, with three interceptors and one Gson
 * converter, and differ only in base URL. Each base URL is chosen from a stored flag that is read
 * once when the object initializes. Changing a flag afterwards does not affect services that
 * already exist in the running process.
 */
package app.ralnerix.api

import app.payment.PaymentApi
import app.util.PreferenceDelegate
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit.MILLISECONDS
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiServices {

	var enableTestServer by PreferenceDelegate("KEY_ENABLE_TEST", false)

	val serverApi: CoverApi

	val payApi: PaymentApi

	init {
		val builder = OkHttpClient.Builder()
		builder.connectTimeout(5000, MILLISECONDS)
		// Reads and writes may take five minutes (5 * 60000 ms = 300000 ms), while connecting
		// gives up after five seconds.
		builder.readTimeout(5 * 60000, MILLISECONDS)
		builder.writeTimeout(5 * 60000, MILLISECONDS)
		// Interceptors run on each request in the order they are added.
		builder.interceptors().add(TrackingInterceptor())
		builder.interceptors().add(CommonInterceptor())
		builder.interceptors().add(ServerUrlInterceptor())
		val client = builder.build()
		// 两个服务共用同一个 Retrofit.Builder，仅替换 baseUrl
		val retrofitBuilder = Retrofit.Builder()
			.client(client)
			.addConverterFactory(GsonConverterFactory.create())
		val retrofit: Retrofit = retrofitBuilder
			.baseUrl(if (enableTestServer) "https://web-inner.app-server.example/" else "https://web.app-server.example/")
			.build()
		serverApi = retrofit.create(CoverApi::class.java)

		val baseUrl = if (MMKV.defaultMMKV().getBoolean("ALI_PAY_IS_USE_TEST", false)) {
			"https://vip-test.pay-server.example"
		} else {
			"https://vip.pay-server.example"
		}
		val payRetrofit: Retrofit = retrofitBuilder
			.baseUrl(baseUrl)
			.build()
		payApi = payRetrofit.create(PaymentApi::class.java)
	}

}
