/*
 * Mutable holder for a VIP label string, which is "NOT_VIP" by default.
 */
package app.payment

class VipState(isVip: String = "NOT_VIP") {
    var isVip = isVip
}
