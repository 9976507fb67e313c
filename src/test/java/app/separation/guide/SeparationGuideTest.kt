package app.separation.guide

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.recorditem.RecordItemView
import app.separation.StandInSession
import app.separation.StandInSession.Companion.content
import app.separation.StandInSession.Companion.find
import app.separation.StandInSession.Companion.idle
import app.separation.StandInSession.Companion.waitUntil
import app.separation.StandInSession.Companion.withText
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.tencent.mmkv.MMKV
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The separation guide opened with a local file (the "file_path" entry), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SeparationGuideTest {
    private lateinit var session: StandInSession
    /**
     * Every controller built by openGuide is added here so that tearDown can destroy it; entries
     * are never removed during a test.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<SeparationGuideActivity>>()

    @Before
    fun setUp() {
        session = StandInSession()
        // The copyright notice was agreed to before; the guide then starts at once.
        MMKV.defaultMMKV().putBoolean("copyright_statement_shown_key", true)
    }

    @After
    fun tearDown() {
        // The guide observes app-wide LiveData with its activity; a screen left open would still hold it.
        opened.forEach { it.destroy() }
        session.close()
    }

    private fun openGuide(): SeparationGuideActivity {
        val app = RuntimeEnvironment.getApplication()
        // 4096 bytes in a repeating byte pattern. aFileGoneBeforeTheStart deletes this same cache
        // path, so the name must stay in step with that test.
        val song = File(app.cacheDir, "song.wav").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val intent = Intent(app, SeparationGuideActivity::class.java).putExtra("file_path", song.absolutePath)
        // The controller joins opened before setup() runs create, start and resume, so tearDown
        // still destroys it if setup throws.
        val activity = Robolectric.buildActivity(SeparationGuideActivity::class.java, intent).also { opened += it }.setup().get()
        idle()
        return activity
    }

    private fun start(activity: SeparationGuideActivity) {
        // The start button is found by its text, the insufficient_balance string, anywhere in the
        // activity's content view.
        withText(content(activity), activity.getString(R.string.insufficient_balance)).performClick()
        idle()
    }

    @Test
    fun aLocalFileIsSeparatedInTheChosenStyle() {
        MMKV.defaultMMKV().putInt("separation_count", 0)
        val activity = openGuide()
        val styles = find<RecyclerView>(content(activity))
        // Child 1 is the second style row; the record must carry RecordItemView.styles[1].label,
        // so the row order has to match styles.
        styles.getChildAt(1).performClick()

        start(activity)

        // The upload answers on another thread, so the main looper is idled repeatedly until the
        // server holds a record.
        waitUntil { session.records().isNotEmpty() }
        val record = session.records().single()
        assertEquals(RecordItemView.styles[1].label, record.separationService)
        assertTrue(record.title!!.startsWith("separation"))
        // The free run is used up: the counter goes from 0 to 1.
        assertEquals(1, MMKV.defaultMMKV().getInt("separation_count", 0))
        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
    }

    @Test
    fun aFileGoneBeforeTheStartClosesTheProgressAndSendsNothing() {
        MMKV.defaultMMKV().putInt("separation_count", 0)
        val activity = openGuide()
        // The file disappears after the guide has opened but before start, so the run fails once
        // it has begun.
        File(RuntimeEnvironment.getApplication().cacheDir, "song.wav").delete()

        start(activity)

        // The latest dialog is taken to be the progress dialog that start opened; the wait ends
        // once it is dismissed.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(session.records().isEmpty())
    }

    @Test
    fun withoutAFreeRunOrSubscriptionThePayGuideOpensInstead() {
        // A count of 1 means no free run is left, and no subscription is set, so start must open
        // the pay guide.
        MMKV.defaultMMKV().putInt("separation_count", 1)
        val activity = openGuide()

        start(activity)

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PayGuideActivity::class.java.name, started.component!!.className)
        assertEquals("NoFreeCount", started.getStringExtra("config_name"))
        // Lets wall time pass and idles again, so an upload started late would reach the server
        // before the empty check.
        Thread.sleep(300)
        idle()
        assertTrue(session.records().isEmpty())
    }
}
