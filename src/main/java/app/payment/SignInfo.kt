package app.payment

import com.google.gson.annotations.SerializedName

/**
 * The answer of querySignInfo. A missing field stays false, so it counts as not valid.
 */
class SignInfo {

    @SerializedName("valid")
    private val valid: Boolean = false

    fun isValid(): Boolean {
        return valid
    }
}
