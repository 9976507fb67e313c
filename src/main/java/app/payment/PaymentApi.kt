package app.payment

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The pay server (Alipay orders and periodic-deduction signs). userId is the app identifier and
 * userChannel the business, "singupcn". Each call sends an "api" header that names it.
 */
interface PaymentApi {

    /**
     * Creates an order for productId (a sign for a subscription, a one-time order otherwise).
     * The answer's orderStr goes to the Alipay SDK; orderId is what queryOrder polls.
     */
    @FormUrlEncoded
    @Headers("api:create-order")
    @POST("/pay/order")
    suspend fun createOrder(
        @Field("productId") productId: String,
        @Field("userId") userId: String,
        @Field("imei") imei: String,
        @Field("userChannel") userChannel: String,
    ): ApiResponse<PayOrder>

    @GET("/pay/order")
    @Headers("api:payment-order")
    suspend fun queryOrder(
        @Query("orderId") orderId: String,
        @Query("userId") userId: String,
        @Query("imei") imei: String,
    ): ApiResponse<PayOrder>

    /** Whether this device holds a signed (paid) subscription. */
    @GET("/pay/sign")
    @Headers("api:payment-status")
    suspend fun querySign(
        @Query("userId") userId: String,
        @Query("imei") imei: String,
        @Query("userChannel") userChannel: String,
    ): ApiResponse<SignStatus>

    /** Whether this device holds a subscription granted by a redeemed offer code. */
    @GET("/pay/sign-info")
    @Headers("api:sign-info")
    suspend fun querySignInfo(
        @Query("userId") userId: String,
        @Query("imei") imei: String,
        @Query("userChannel") userChannel: String,
    ): ApiResponse<SignInfo>
}
