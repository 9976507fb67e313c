/*
 * Gson-mapped payment order holding its ids, order string and trade status.
 */
package app.payment

import com.google.gson.annotations.SerializedName

class PayOrder {

    @SerializedName("orderId")
    val orderId: String = ""

    @SerializedName("orderStr")
    val orderStr: String = ""

    @SerializedName("orderStatus")
    private val orderStatus: String = ""

    /**
     * Only a status of exactly "TRADE_SUCCESS" counts as paid, and any other value returns false.
     */
    fun isTradeSuccess(): Boolean {
        return listOf("TRADE_SUCCESS")
            .contains(orderStatus)
    }

    companion object
}
