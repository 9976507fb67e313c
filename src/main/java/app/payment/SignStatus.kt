package app.payment

import com.google.gson.annotations.SerializedName

/**
 * The answer of querySign. A missing field stays false, so it counts as not signed.
 */
class SignStatus {

    @SerializedName("signed")
    private val signed: Boolean = false

    fun isSigned(): Boolean {
        return signed
    }
}
