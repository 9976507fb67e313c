package app.home

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.os.SystemClock
import android.widget.ImageView
import androidx.core.view.isVisible
import app.home.HomeHarness.card
import app.home.HomeHarness.cards
import app.home.HomeHarness.content
import app.home.HomeHarness.dialogView
import app.home.HomeHarness.generations
import app.home.HomeHarness.home
import app.home.HomeHarness.idle
import app.home.HomeHarness.openHome
import app.home.HomeHarness.startedPayGuide
import app.home.HomeHarness.pickExample
import app.home.HomeHarness.tag
import app.home.HomeHarness.tagTexts
import app.home.HomeHarness.texts
import app.home.HomeHarness.trainVoice
import app.home.HomeHarness.views
import app.home.HomeHarness.waitFor
import app.home.HomeHarness.withText
import app.generation.GeneratingLayout
import app.payment.VipManager
import audiosample.LoadingSpinnerView
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.cydetro.singwake.custom.ZenvoNixActivity
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stub.server.StubServer
import ui.home.FileSelection

/** The home tab: voice categories, my voices, the song to cover and the generation of a cover. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTabTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("app.server.url", server.baseUrl())
        // The data base outlives a test in Robolectric's sandbox: each test starts from an empty one.
        RalneRixDatabase.instance.clearAllTables()
        MMKV.defaultMMKV().putInt("generate_count", 0)
        VipManager.vipStatus.value = null
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun myVoice(activity: Activity) = activity.getString(app.R.string.tag_my_voice)

    @Test
    fun theSongRowOpensTheSourceSheetAndTheBundledExampleBecomesTheSong() {
        val activity = openHome()

        pickExample(activity)

        assertTrue(views(row(activity)).any { it is android.widget.TextView && it.isVisible && it.text.toString() == "example.m4a" })
        val picked = (activity as MainActivity).coverViewModel.pickerEvent
        assertEquals(FileSelection.FileState.FILE, picked.state.value)
        assertEquals(File(activity.cacheDir, "example.m4a").length(), picked.file!!.length())
        assertTrue(picked.file!!.length() > 0)
    }

    @Test
    fun theProIconOpensThePayGuideAndHidesForVipAndThePromoIconOpensItsOffer() {
        val activity = openHome()
        val home = home(activity)
        val icons = (0 until home.childCount).map { home.getChildAt(it) }.filterIsInstance<ImageView>()
        fun icon(res: Int) = icons.single { it.drawable?.let { d -> shadowOf(d).createdFromResId } == res }
        val pro = icon(com.cydetro.singwake.R.drawable.ic_share_feedback)
        val promo = icon(com.cydetro.singwake.R.drawable.ic_luck_default)

        pro.performClick()
        assertEquals(PayGuideActivity::class.java.name, startedPayGuide(activity, "HomeProIcon").component!!.className)

        promo.performClick()
        startedPayGuide(activity, "Coupon")

        VipManager.vipStatus.value = true
        idle()
        assertFalse(pro.isVisible)
    }

    @Test
    fun aPickedAudioFileBecomesTheSongAndOneOver45MBIsRefused() {
        val activity = openHome() as MainActivity
        Robolectric.setupContentProvider(PickedFilesProvider::class.java, PickedFilesProvider.AUTHORITY)
        val small = File(activity.filesDir, "song.wav").apply { writeBytes(ByteArray(1000)) }
        // 45,000,001 bytes, one over the limit; sparse, so nothing is written.
        val big = File(activity.filesDir, "long.wav").apply { RandomAccessFile(this, "rw").use { it.setLength(45_000_001) } }

        pick(activity, PickedFilesProvider.offer(small, "audio/wav"))
        val picked = activity.coverViewModel.pickerEvent
        assertEquals(FileSelection.FileState.FILE, picked.state.value)
        assertEquals("song.wav", picked.file!!.name)

        // The row's clear action, then the big file.
        views(row(activity)).filterIsInstance<ImageView>().last().performClick()
        assertEquals(FileSelection.FileState.IDLE, picked.state.value)
        pick(activity, PickedFilesProvider.offer(big, "audio/wav"))

        assertEquals(
            activity.getString(com.cydetro.ralnerix.R.string.audio_cutter_max_selected_size_error_message, "45MB", "45.00MB", "45MB"),
            ShadowToast.getTextOfLatestToast()
        )
        assertEquals(FileSelection.FileState.IDLE, picked.state.value)
        assertNull(picked.file)
    }

    private fun row(activity: Activity) = views(content(activity)).filterIsInstance<FilePreviewRow>().single()

    /** Chooses "use an audio file" in the source sheet and answers the document picker with [uri]. */
    private fun pick(activity: MainActivity, uri: android.net.Uri) {
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(activity, uri, null),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1),
            ByteArray(16)
        )
        // The row's clicks are debounced: one within 240 ms (wall time) of the last is dropped.
        Thread.sleep(300)
        row(activity).performClick()
        idle()
        withText(dialogView(), activity.getString(app.R.string.use_audio_file)).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }
}
