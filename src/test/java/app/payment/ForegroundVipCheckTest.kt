package app.payment

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AppStartObserver
import app.core.BaseApplication
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** Coming back to the foreground asks the stand-in pay server again, which never reports a sign. */
@RunWith(RobolectricTestRunner::class)
class ForegroundVipCheckTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("app.server.url", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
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
