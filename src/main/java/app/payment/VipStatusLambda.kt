/*
 * Check function that queries the signing status again; it never returns null, so polling never
 * stops early.
 */
package app.payment

class VipStatusLambda(
    private val activity: AliPayActivity,
) : suspend () -> Boolean? {
    override suspend operator fun invoke(): Boolean {
        return activity.queryVipStatus()
    }
}
