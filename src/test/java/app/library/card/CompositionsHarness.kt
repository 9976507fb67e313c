package app.library.card

import app.HostWindows.views
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.startup.InitializationProvider
import app.HostWindows
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.JsonParser
import com.cydetro.ralnerix.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import java.time.Duration
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.StandInServer

/**
 * The way into the compositions tab for the tests: covers made on the stand-in server, a returning
 * launch of the app, the tab's rows and their parts.
 */
object CompositionsHarness {

    private val http = OkHttpClient()

    /**
     * Makes a cover from a song link on [server] and returns its id. The server says GENERATING at
     * the first read and SUCCESS from the second; [ready] spends the first read here.
     */
    fun makeCover(server: StandInServer, ready: Boolean): String {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("srcUrl", server.baseUrl() + "audio/sample.wav")
            .addFormDataPart("modelId", "")
            .build()
        val body = http.newCall(Request.Builder().url(server.baseUrl() + "intermusic/api/cover/generate").post(form).build())
            .execute().use { it.body!!.string() }
        val id = JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").get("generationId").asString
        if (ready) get(server, "intermusic/api/cover/generate/status/$id")
        return id
    }

    fun get(server: StandInServer, path: String): String =
        http.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use { it.body!!.string() }

    /** Launches the app past its first-run guide and opens tab 1, the compositions tab. */
    fun openTab(): Pair<MainActivity, ViewGroup> {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = HostWindows.launch(MainActivity::class.java, intent)
        idle()
        val shell = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (shell.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        idle()
        val tab = ((shell.getChildAt(0) as ViewGroup).getChildAt(0)) as ViewGroup
        return activity to tab
    }

    fun idle() {
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** Runs the main looper until [value] gives non-null, while the data base and the server work. */
    fun <T> waitFor(value: () -> T?): T {
        repeat(100) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    /**
     * As [waitFor], but runs only what is due on the main looper, the clock standing still: for
     * work on other threads while a screen redraws every frame (the result screen's marquee title),
     * where each [idle] would draw hundreds of frames.
     */
    fun <T> waitForWork(value: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    fun rows(tab: ViewGroup): List<LibraryCardView> = views(tab).filterIsInstance<LibraryCardView>()

    fun progressBar(row: LibraryCardView): SeekBar = row.findAll<SeekBar>().single()

    /** The row's "more" icon, the image that is not the cover. */
    fun moreIcon(row: LibraryCardView): ImageView = row.findAll<ImageView>().single { it !is ShapeableImageView }

    /** Pulls the list down: what the refresh gesture ends in. */
    fun pullToRefresh(tab: ViewGroup) {
        val swipe = views(tab).filterIsInstance<SwipeRefreshLayout>().single()
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }


    inline fun <reified T : View> View.findAll(): List<T> = views(this).filterIsInstance<T>()
}
