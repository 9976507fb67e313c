package app.payment

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import app.HostWindows
import app.StandInServer
import app.ui.DeviceInfo
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.purchase.AliPayPurchaseActivity
import com.cydetro.ralnerix.ui.purchase.PurchaseLayout
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Buying one voice-training credit on its purchase screen: the stand-in cashier pays nothing and
 * the stand-in pay server keeps the order unpaid, so the screen stays open to try again.
 */
@RunWith(RobolectricTestRunner::class)
class TrainingCreditPurchaseTest {
    @get:Rule
    val server = StandInServer()

    private fun idle() {
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    private fun get(path: String): String =
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    @Test
    fun anUnpaidCreditOrderLeavesTheScreenOpen() {
        val screen = Robolectric.buildActivity(AliPayPurchaseActivity::class.java).setup().get()
        idle()
        val failed = screen.getString(R.string.order_failed_hint)
        val layout = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PurchaseLayout
        layout.btnContinue.performClick()

        // The order is polled five times, 8 s in all, before it counts as failed.
        val end = System.currentTimeMillis() + 20_000
        while (ShadowToast.getTextOfLatestToast() != failed) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
        assertFalse(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        // The order was made for the one training credit.
        val orderId = Regex("\"orderId\":\"([^\"]+)\"").find(get("pay/sign?imei=" + DeviceInfo.imei))!!.groupValues[1]
        assertTrue(get("pay/order/$orderId").contains("productId=cover_model_train_12_241231_su"))
    }
}
