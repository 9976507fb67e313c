package app.separation

import app.HostWindows.views
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.HostWindows
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
        /** Shows the open windows and runs the main looper for 200 ms, the frames paused (HostWindows.idleFramesPaused). */
        fun idle() {
            HostWindows.idleFramesPaused()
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
            views(root).filterIsInstance<T>().first(where)

        fun withText(root: View, text: String): TextView = find<TextView>(root) { it.text.toString() == text }
    }
}
