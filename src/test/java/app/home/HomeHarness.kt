package app.home

import app.HostWindows
import app.HostWindows.views
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.cydetro.ralnerix.ui.main.MainActivity
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.io.File
import java.time.Duration
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.StandInServer

/** The way into the home tab for the tests: a returning launch, the tab's views, the stand-in server. */
object HomeHarness {

    private val http = OkHttpClient()

    /** Launches the app past its first-run guide; tab 0, the home tab, shows. */
    fun openHome(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        MMKV.defaultMMKV().putBoolean("show_guide", true)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = HostWindows.launch(MainActivity::class.java, intent)
        idle()
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    /** The pay guide started last under [name]; the daily one a launch may open is passed over. */
    fun startedPayGuide(activity: Activity, name: String): android.content.Intent {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: error("no pay guide \"$name\"")
            if (intent.getStringExtra("config_name") == name) return intent
        }
    }

    /** Tells the shown windows they are visible (see app.HostWindows), then runs the main looper for [ms]. */
    fun idle(ms: Long = 300) {
        app.HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Runs the main looper until [value] gives non-null, while the data base and the server work. */
    fun <T> waitFor(value: () -> T?): T {
        repeat(200) {
            idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    fun home(activity: Activity): HomeDetailLayout = views(content(activity)).filterIsInstance<HomeDetailLayout>().single()

    fun content(activity: Activity): View = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    fun tagTexts(activity: Activity): List<String> =
        views(content(activity)).filterIsInstance<TagView>().map { it.text.toString() }

    fun tag(activity: Activity, text: String): TagView =
        views(content(activity)).filterIsInstance<TagView>().single { it.text.toString() == text }

    fun cards(activity: Activity): List<VoiceCardView> = views(content(activity)).filterIsInstance<VoiceCardView>()

    /** The texts a card shows: its title, then its progress while a voice trains. */
    fun texts(card: VoiceCardView): List<String> =
        views(card).filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    fun card(activity: Activity, title: String): VoiceCardView? = cards(activity).firstOrNull { title in texts(it) }

    /** The view of the dialog or sheet shown last. */
    fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    fun withText(root: View, text: String): TextView =
        views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text } ?: error("no \"$text\" on screen")

    /** Opens the source sheet from the song row and takes the bundled example. */
    fun pickExample(activity: Activity) {
        views(content(activity)).filterIsInstance<FilePreviewRow>().single().performClick()
        idle()
        withText(dialogView(), activity.getString(app.R.string.use_example)).performClick()
        idle()
    }

    /** A voice the custom-voice screen would have sent for training, listed for every device. */
    fun trainVoice(server: StandInServer, name: String) {
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("modelName", name)
            .addFormDataPart("audioUrl", server.baseUrl() + "audio/sample.wav")
            .addFormDataPart("imei", "")
            .build()
        http.newCall(Request.Builder().url(server.baseUrl() + "intermusic/api/cover/train").post(form).build()).execute().close()
    }

    /** The generation jobs the server holds; each read counts as one poll of each job. */
    fun generations(server: StandInServer): Int {
        val body = http.newCall(Request.Builder().url(server.baseUrl() + "intermusic/api/cover/generate/status/list").build())
            .execute().use { it.body!!.string() }
        return JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").getAsJsonArray("list").size()
    }

}

/** Files a document picker hands back: content://home.test.files/<name>, read from [files]. */
class PickedFilesProvider : ContentProvider() {

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = types[uri.lastPathSegment]

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files.getValue(uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "home.test.files"
        val files = mutableMapOf<String, File>()
        val types = mutableMapOf<String, String>()

        fun offer(file: File, type: String): Uri {
            files[file.name] = file
            types[file.name] = type
            return Uri.parse("content://$AUTHORITY/${file.name}")
        }
    }
}
