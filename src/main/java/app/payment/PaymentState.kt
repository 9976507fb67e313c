package app.payment

/**
 * Where the pay guide that is open now was opened from (its track name), for the launch report
 * sent after a purchase. Null when no opener has set it.
 */
object PaymentState {
    var launchSource: String? = null
}
