package app.payment

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.StandInServer
import app.core.AppStartObserver
import app.core.BaseApplication
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Coming back to the foreground asks the stand-in pay server again, which never reports a sign. */
@RunWith(RobolectricTestRunner::class)
class ForegroundVipCheckTest {
    @get:Rule
    val server = StandInServer()

    @After
    fun tearDown() {
        VipManager.setVip(false)
    }

    @Test
    fun theForegroundCheckTakesTheServersAnswer() {
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        // A VIP state left from before: the server's "not signed" must replace it.
        VipManager.setVip(true)

        AppStartObserver(RuntimeEnvironment.getApplication() as BaseApplication).onStart(ProcessLifecycleOwner.get())

        val end = System.currentTimeMillis() + 10_000
        while (VipManager.vipStatus.value != false && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(false, VipManager.vipStatus.value)
    }
}
