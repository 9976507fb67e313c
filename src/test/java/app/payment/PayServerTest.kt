package app.payment

import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.StandInServer
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The VIP check and a purchase attempt against the stand-in pay server, which never reports
 * anything paid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PayServerTest {
    @get:Rule
    val server = StandInServer()

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        payApi = Retrofit.Builder()
            .baseUrl(server.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PaymentApi::class.java)
    }

    @Test
    fun vipCheckTakesTheServersAnswer() {
        // A VIP state left from before: the server's "not signed" must replace it.
        VipManager.setVip(true)
        VipManager.checkAliPayment(payApi, "singupcn.test.android", "test-imei")

        waitOnMainLooper { VipManager.vipStatus.value == false }
        assertEquals(false, VipManager.vipStatus.value)
        assertEquals("NOT_VIP", MMKV.defaultMMKV().getString("VIP", null))
    }

    @Test
    fun purchaseAttemptLeavesTheUserUnpaid() {
        val activity = Robolectric.buildActivity(TestPayActivity::class.java).setup().get()

        val start = System.currentTimeMillis()
        activity.lifecycleScope.launch(Dispatchers.IO, block = PurchaseLambda("0_week_all_22_241224_su", activity))

        // The order is made and paid through the SDK stand-in, then the sign status is polled five
        // times, 8 s in all, before the attempt counts as failed.
        waitOnMainLooper(timeoutMs = 20_000) { activity.failed || activity.paid }
        assertTrue(System.currentTimeMillis() - start >= 8_000)
        assertTrue(activity.failed)
        assertFalse(activity.paid)
        assertFalse(VipManager.isVip())
    }

    class TestPayActivity : AliPayBaseActivity() {
        var failed = false
        var paid = false

        override fun getPaymentApi(): PaymentApi = payApi
        override fun getPayUserId(): String = "singupcn.test.android"
        override fun getImei(): String = "test-imei"

        override fun onPaymentFailed() {
            failed = true
        }

        override fun onPaymentCleanup() {
            paid = true
        }
    }

    companion object {
        /** The pay server's client, made for each test against its stand-in server. */
        lateinit var payApi: PaymentApi
    }

    private fun waitOnMainLooper(timeoutMs: Long = 5_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
