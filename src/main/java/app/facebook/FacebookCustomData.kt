/*
 * Gson payload for custom_data: product ids and value, with content type defaulting to "product"
 * and currency to an empty string.
 */
package app.facebook

import com.google.gson.annotations.SerializedName

data class FacebookCustomData(
    @SerializedName("content_type") val contentType: String = "product",
    @SerializedName("content_ids") val contentIds: List<String>,
    @SerializedName("value") val value: Double,
    @SerializedName("currency") val currency: String = "",
)
