package app.home

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.StandInServer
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
import app.HostWindows
import app.HostWindows.views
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
import org.junit.Rule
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
import org.robolectric.util.ReflectionHelpers
import ui.home.FileSelection

/** The home tab: voice categories, my voices, the song to cover and the generation of a cover. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTabTest {
    @get:Rule
    val server = StandInServer()

    @Before
    fun setUp() {
        // The data base outlives a test in Robolectric's sandbox: each test starts from an empty one.
        RalneRixDatabase.instance.clearAllTables()
        MMKV.defaultMMKV().putInt("generate_count", 0)
        VipManager.vipStatus.value = null
    }

    @After
    fun tearDown() {
        HostWindows.closeLaunched()
    }

    private fun myVoice(activity: Activity) = activity.getString(app.R.string.tag_my_voice)

    @Test
    fun theServerCatalogueShowsAsTagsAndATagShowsItsVoices() {
        val activity = openHome()

        waitFor { tagTexts(activity).takeIf { it == listOf(myVoice(activity), "Pop", "Rock", "Anime") } }
        assertEquals(listOf("Pop", "Rock", "Anime"), RalneRixDatabase.instance.trackDao().getAll().map { it.name })
        // The first category of the server is the one shown; the "create" card comes first.
        waitFor { cards(activity).takeIf { card(activity, "Nova") != null } }
        assertEquals(activity.getString(app.R.string.custom), texts(cards(activity).first()).first())

        tag(activity, "Rock").performClick()

        waitFor { card(activity, "Rex")?.takeIf { card(activity, "Nova") == null } }
        assertTrue(card(activity, "Milo") != null)
    }

    @Test
    fun myVoicesShowTrainingThenALongPressAndTheConfirmDeleteOne() {
        val activity = openHome()
        waitFor { card(activity, "Nova") }
        // Sent for training after the launch's own read of the list.
        Thread.sleep(300)
        trainVoice(server, "Mine")

        tag(activity, myVoice(activity)).performClick()

        // The first status read finds it still training: the card shows the progress.
        val training = waitFor { card(activity, "Mine")?.takeIf { texts(it).size == 2 } }
        assertTrue(texts(training).any { it.startsWith("Generating") })

        // Read again: now it is trained.
        val loading = (activity as MainActivity).coverViewModel.loading
        tag(activity, "Pop").performClick()
        waitFor { card(activity, "Nova")?.takeIf { loading.value == false } }
        // A tag's clicks are debounced: one within 240 ms (wall time) of the last is dropped.
        Thread.sleep(300)
        tag(activity, myVoice(activity)).performClick()
        // The reload posts the edit flag (loading) on from a background thread, and off when its read ends; unless the
        // main thread has taken the first post by then, the flag stays on. A device's main thread takes it at once.
        val spin = System.currentTimeMillis()
        while (loading.value != true && System.currentTimeMillis() - spin < 5000) shadowOf(Looper.getMainLooper()).idle()
        val trained = waitFor { card(activity, "Mine")?.takeIf { texts(it).size == 1 && loading.value == false } }

        trained.performLongClick()
        val check = waitFor {
            card(activity, "Mine")?.let { mine -> views(mine).filterIsInstance<ImageView>().singleOrNull { it.isVisible && it.width < mine.width } }
        }
        check.performClick()
        idle()
        withText(dialogView(), activity.getString(com.cydetro.ralnerix.R.string.i_record_delete_it)).performClick()

        waitFor { cards(activity).takeIf { card(activity, "Mine") == null } }
        assertTrue(RalneRixDatabase.instance.voiceTrainDao().getAll().isEmpty())
    }

    @Test
    fun theCreateCardOpensTheCustomVoiceScreenAndItsReturnReloadsMyVoiceWithTheRatePromptOnce() {
        val activity = openHome()
        waitFor { card(activity, "Nova") }

        cards(activity).first().performClick()

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ZenvoNixActivity::class.java.name, started.component!!.className)

        trainVoice(server, "Mine")
        val dialogs = ShadowDialog.getShownDialogs().size
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent())

        waitFor { card(activity, "Mine") }
        assertTrue(tag(activity, myVoice(activity)).currentTag!!.selected)
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)

        // A second return reloads again, and the rate prompt does not show again.
        Thread.sleep(300)
        cards(activity).first().performClick()
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, Intent())
        idle()
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
    }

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
    fun generatingShowsThePendingSheetPollsEvery15sAndShowsTheResultSheet() {
        val activity = openHome()
        waitFor { card(activity, "Milo") }.performClick()
        waitFor { (activity as MainActivity).coverViewModel.selectedId.value?.takeIf { it == "voice-milo" } }
        // The chosen voice's card carries the border, the one chosen before it no longer.
        waitFor { card(activity, "Milo")?.takeIf { it.coverImage.foreground != null && card(activity, "Nova")?.coverImage?.foreground == null } }
        pickExample(activity)

        val clicked = SystemClock.uptimeMillis()
        withText(content(activity), activity.getString(app.R.string.pick_file_action)).performClick()

        // Posted: the server's answer is stored, still generating, under the pending sheet.
        val song = waitFor { RalneRixDatabase.instance.songDao().getAll().singleOrNull() }
        assertEquals("voice-milo", song.modelId)
        assertTrue(song.isGenerating())
        waitFor { views(dialogView()).filterIsInstance<LoadingSpinnerView>().singleOrNull() }

        // The server says ready at its second status read; reads come 15 s apart.
        waitFor { RalneRixDatabase.instance.songDao().getAll().single().takeIf { it.isReady() } }
        assertTrue(SystemClock.uptimeMillis() - clicked >= 30_000)

        waitFor { views(dialogView()).filterIsInstance<GeneratingLayout>().singleOrNull() }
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
    fun withoutAFreeCountThePayGuideOpensAndItsReturnGenerates() {
        MMKV.defaultMMKV().putInt("generate_count", 1)
        val activity = openHome()
        waitFor { card(activity, "Nova") }
        pickExample(activity)

        withText(content(activity), activity.getString(app.R.string.pick_file_action)).performClick()

        // The pending-generation check reads the data base off the main thread first.
        val payGuide = waitFor { shadowOf(activity).nextStartedActivityForResult }.intent
        assertEquals("NoFreeCount", payGuide.getStringExtra("config_name"))
        assertTrue(RalneRixDatabase.instance.songDao().getAll().isEmpty())

        shadowOf(activity).receiveResult(payGuide, Activity.RESULT_OK, Intent())

        waitFor { RalneRixDatabase.instance.songDao().getAll().singleOrNull() }
    }

    @Test
    fun aPendingGenerationBlocksASecondOne() {
        RalneRixDatabase.instance.recordDao().insert(
            SongEntity(generationId = "earlier", generationStatus = SongEntity.GENERATING, createTime = 1)
        )
        val activity = openHome()
        waitFor { card(activity, "Nova") }
        pickExample(activity)

        withText(content(activity), activity.getString(app.R.string.pick_file_action)).performClick()

        // The refusal shows as a timed popup over the screen.
        val running = activity.getString(app.R.string.generate_running)
        waitFor { shownWindows().flatMap { views(it) }.firstOrNull { it is TextView && it.text.toString() == running } }
        assertEquals(0, generations(server))
        assertNull((activity as MainActivity).coverViewModel.result.value)
        assertEquals(listOf("earlier"), RalneRixDatabase.instance.songDao().getAll().map { it.generationId })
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

    /** The root views of every window shown, popups included. */
    private fun shownWindows(): List<View> {
        val global = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.view.WindowManagerGlobal"), "getInstance")
        return ReflectionHelpers.getField<List<View>>(global, "mViews").toList()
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
