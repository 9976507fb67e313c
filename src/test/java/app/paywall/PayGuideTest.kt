/*
 * Opens PayGuideActivity against the StandInServer and checks both paths that reach the pay
 * server, subscribing and restoring. Each ends in the tip_cancel_payment toast, with the guide
 * still open and vipStatus false. setUp clears vipStatus to null, so the false read after the
 * toast was set during that test, and tearDown switches VIP off again. Afterward the server's
 * pay/sign and pay/order answers are read to see which product the order was made for.
 */
package app.paywall

import app.HostWindows.views
import android.app.Activity
import android.os.Looper
import android.view.View
import app.HostWindows
import app.StandInServer
import app.payment.VipManager
import app.ui.DeviceInfo
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The pay guide against the stand-in pay server and the stand-in Alipay cashier: subscribing and
 * restoring both leave a user who has not paid unpaid. Each attempt polls the pay server for 8 s.
 */
@RunWith(RobolectricTestRunner::class)
class PayGuideTest {
    @get:Rule
    val server = StandInServer()

    @Before
    fun setUp() {
        // No answer from the pay server yet.
        VipManager.vipStatus.value = null
    }

    @After
    fun tearDown() {
        VipManager.setVip(false)
    }

    private fun idle() {
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /**
     * Throws "timed out" through check once the deadline passes. The 20 s default covers the 8 s
     * of polling. Each turn moves the looper clock 200 ms ahead and then sleeps 20 ms of real time
     * for work on other threads.
     */
    private fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }


    private fun openGuide(): PayGuideActivity =
        Robolectric.buildActivity(PayGuideActivity::class.java).setup().get().also { idle() }

    private fun get(path: String): String =
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    @Test
    fun subscribingToTheQuarterPlanLeavesTheUserUnpaid() {
        val guide = openGuide()
        // single fails unless exactly one PlanCard carries the QUARTER tag. The idle after the
        // click lets the choice settle before confirming.
        views(guide.window.decorView).filterIsInstance<PlanCard>().single { it.tag == "QUARTER" }.performClick()
        idle()
        views(guide.window.decorView).filterIsInstance<SubscribeLayout>().single().btnConfirm.performClick()

        val cancelled = guide.getString(com.cydetro.common.R.string.tip_cancel_payment)
        waitUntil { ShadowToast.getTextOfLatestToast() == cancelled }
        assertFalse(guide.isFinishing)
        // An activity's result code is RESULT_CANCELED until it sets another one, so this checks
        // that no success result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).resultCode)
        assertEquals(false, VipManager.vipStatus.value)
        // The order the pay server was asked for is the quarter plan's.
        val orderId = Regex("\"orderId\":\"([^\"]+)\"").find(get("pay/sign?imei=" + DeviceInfo.imei))!!.groupValues[1]
        // The orderId is the first one in the pay/sign answer for this device's imei. That order's
        // record must name the quarter plan's product id.
        assertTrue(get("pay/order/$orderId").contains("productId=0_quarter_all_88_241224_su"))
    }

    @Test
    fun restoreAsksThePayServerForTheSignAgainAndStaysUnpaid() {
        val guide = openGuide()
        // Restore is pressed without choosing a plan.
        views(guide.window.decorView).filterIsInstance<SubscribeLayout>().single().tvRestore.performClick()

        val cancelled = guide.getString(com.cydetro.common.R.string.tip_cancel_payment)
        waitUntil { ShadowToast.getTextOfLatestToast() == cancelled }
        // The sign status was asked for again and answered "not signed".
        assertEquals(false, VipManager.vipStatus.value)
        assertFalse(guide.isFinishing)
    }
}
