package app.separation

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.HostWindows
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stub.server.StubServer

/** The stand-in server for one test, and the screen helpers the separation tests share. */
class StandInSession {
    val server: StubServer = StubServer.start(0)

    init {
        System.setProperty("app.server.url", server.baseUrl())
        val dao = RalneRixDatabase.instance.separationDao()
        dao.deleteAll(records())
    }

    fun close() {
        System.clearProperty("app.server.url")
        server.stop()
    }

    fun records(): List<MediaRecord> = runBlocking { RalneRixDatabase.instance.separationDao().getAll().first() }

    companion object {
        /**
         * Shows the open windows (see [HostWindows]) and runs the main looper for 200 ms. Robolectric draws a shown dialog
         * or popup window again on every frame, and each frame moves its clock on by itself, so the looper would never be
         * idle while one is open; with the frames paused, they run only as the 200 ms pass.
         */
        fun idle() {
            HostWindows.show()
            ShadowChoreographer.setPaused(true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        /** Runs the main looper until [done] holds; network calls answer on other threads. */
        fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                idle()
                Thread.sleep(20)
            }
        }

        fun content(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

        inline fun <reified T : View> find(root: View, noinline where: (T) -> Boolean = { true }): T =
            all(root).filterIsInstance<T>().first(where)

        fun withText(root: View, text: String): TextView = find<TextView>(root) { it.text.toString() == text }

        fun all(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()
    }
}
