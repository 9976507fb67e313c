package app.zenvonix

import app.HostWindows.views
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.HostWindows
import app.ralnerix.api.ApiServices
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.VoiceTrainEntity
import com.cydetro.singwake.custom.ZenvoNixActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

/** The stand-in server for one custom-voice test, and the screen helpers these tests share. */
class VoiceSession {
    val server: StubServer = StubServer.start(0)

    init {
        System.setProperty("app.server.url", server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val dao = RalneRixDatabase.instance.voiceTrainDao()
        dao.deleteAll(dao.getAll())
    }

    fun close() {
        System.clearProperty("app.server.url")
        server.stop()
    }

    /** The custom-voice screen as the home card opens it. */
    fun openScreen(): ZenvoNixActivity = Robolectric.buildActivity(ZenvoNixActivity::class.java).setup().get().also { idle() }

    /** The trainings the stand-in server lists for this device. */
    fun serverTrainings(): List<VoiceTrainEntity> = runBlocking {
        ApiServices.serverApi.getTrainList(DeviceInfo.imei, AppConfig.appIdentifier).data?.list.orEmpty()
    }

    companion object {
        fun idle() {
            HostWindows.show()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        /** Runs the main looper until [done] holds; network calls and copies answer on other threads. */
        fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                idle()
                Thread.sleep(20)
            }
        }

        /** The step view the screen shows. */
        fun page(activity: ZenvoNixActivity): View = activity.layout.getChildAt(0)

        /** The rows of the sample list. */
        fun rows(activity: ZenvoNixActivity): List<FileItemView> =
            views(page(activity)).filterIsInstance<FileItemView>()

        /** The content of the dialog or sheet shown last. */
        fun dialogContent(): View {
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            check(dialog.isShowing) { "no dialog is showing" }
            return dialog.window!!.decorView
        }

        inline fun <reified T : View> find(root: View, noinline where: (T) -> Boolean = { true }): T =
            views(root).filterIsInstance<T>().first(where)

        fun withText(root: View, text: String): TextView = find<TextView>(root) { it.text.toString() == text }
    }
}
