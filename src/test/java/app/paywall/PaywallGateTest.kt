/*
 * Checks FreeCountChecker and BillingUtils against VipManager, with MMKV as the store. An unpaid
 * user passes the free check with no generate_count stored but not at 1. setVip(true) makes both
 * report paid and pushes true to purchaseStatus observers. A plain Application runs here, so MMKV
 * is initialized by hand, and VIP is switched off before and after each test.
 */
package app.paywall

import androidx.lifecycle.Observer
import app.billing.BillingUtils
import app.payment.VipManager
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The free-generation gate and the paid-or-not answers, for a user who has not paid and for one
 * the test itself marks VIP.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PaywallGateTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        VipManager.setVip(false)
    }

    @After
    fun tearDown() {
        VipManager.setVip(false)
    }

    @Test
    fun unpaidUserHasOneFreeGeneration() {
        assertTrue(FreeCountChecker.hasFreeCount())
        // One stored generation uses up the free one.
        MMKV.defaultMMKV().putInt("generate_count", 1)
        assertFalse(FreeCountChecker.hasFreeCount())
        assertFalse(BillingUtils.isSubscribed())
        assertFalse(BillingUtils.shouldOpenPurchasePage())
    }

    @Test
    fun paidStateSetByTheTestOpensTheGates() {
        // Five generations would close the free gate for an unpaid user, so passing it here comes
        // from VIP alone.
        MMKV.defaultMMKV().putInt("generate_count", 5)
        var status: Boolean? = null
        val observer = Observer<Boolean> { status = it }
        // observeForever needs no lifecycle owner, so the value pushed by setVip is captured at
        // once.
        BillingUtils.purchaseStatus.observeForever(observer)

        VipManager.setVip(true)

        assertTrue(FreeCountChecker.hasFreeCount())
        assertTrue(BillingUtils.isVip)
        assertTrue(BillingUtils.isSubscribed())
        assertEquals(true, status)
        BillingUtils.purchaseStatus.removeObserver(observer)
    }
}
