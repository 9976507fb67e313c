package app.generation

import app.FreshFileProvider
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.SeekBar
import app.StandInServer
import app.library.card.CompositionsHarness.idle
import app.library.card.CompositionsHarness.makeCover
import app.library.card.CompositionsHarness.openTab
import app.library.card.CompositionsHarness.rows
import app.library.card.CompositionsHarness.waitFor
import app.library.card.CompositionsHarness.waitForWork
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.singwake.generation.GenerationResultActivity
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * A finished cover, opened from its row in the compositions tab: the result screen's player, and
 * its save and share buttons.
 */
@RunWith(RobolectricTestRunner::class)
class ResultScreenTest {
    @get:Rule
    val server = StandInServer()
    private lateinit var id: String

    @Before
    fun setUp() {
        FreshFileProvider.clear()
        RalneRixDatabase.instance.clearAllTables()
        id = makeCover(server, ready = true)
    }

    /** Clicks the cover's row; the row asks the server for the cover's audio, then opens the result screen. */
    private fun openResult(): GenerationResultActivity {
        val (main, tab) = openTab()
        waitFor { rows(tab).singleOrNull()?.takeIf { it.isEnabled } }.performClick()
        val intent = waitFor { shadowOf(main).nextStartedActivityForResult?.intent }
        assertEquals(GenerationResultActivity::class.java.name, intent.component!!.className)
        assertEquals(id, intent.getStringExtra("id"))
        // Robolectric's player plays what it is told exists: this audio lasts 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl()), ShadowMediaPlayer.MediaInfo(5_000, 0))
        return Robolectric.buildActivity(GenerationResultActivity::class.java, intent).setup().get()
    }

    private fun audioUrl() = RalneRixDatabase.instance.recordDao().getById(id)!!.audioUrl()

    private fun playerView(screen: GenerationResultActivity) =
        (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as PlayerView

    @Test
    fun theResultScreenPlaysTheCoverWithPauseAndSeek() {
        val view = playerView(openResult())
        val player = waitForWork { view.player?.takeIf { it.isPlaying } }

        view.playButton.performClick()
        assertFalse(player.isPlaying)
        // The button drops a second click within 240 ms of wall time.
        Thread.sleep(300)
        view.playButton.performClick()
        assertTrue(player.isPlaying)

        // A drag of the seek bar to 2 s, as the bar reports its end.
        view.seekBar.progress = 2_000
        val listener = SeekBar::class.java.getDeclaredField("mOnSeekBarChangeListener").apply { isAccessible = true }
        (listener.get(view.seekBar) as SeekBar.OnSeekBarChangeListener).onStopTrackingTouch(view.seekBar)
        // The player reports the new position once its seek completes, on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2_000, player.currentPosition)
    }

    /**
     * Save downloads the cover's audio with its progress in the dialog, draws the cover card and
     * makes the video. Robolectric has no real media extractor: the mux of picture and song finds
     * no video track and fails, so there is no video; the dialog closes and nothing goes into the
     * gallery.
     */
    @Test
    fun saveDownloadsTheAudioAndPutsNothingInTheGalleryWhenTheMuxFails() {
        val screen = openResult()
        val view = playerView(screen)
        waitForWork { view.player?.takeIf { it.isPlaying } }

        view.saveButton.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        waitForFailedMux()
        val audio = File(screen.getExternalFilesDir("share"), "$id.m4a")
        assertArrayEquals(URL(audioUrl()).readBytes(), audio.readBytes())
        // The loading dialog stays up for at least 800 ms before it closes.
        repeat(3) { idle() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(shadowOf(screen.contentResolver).insertStatements.none { it.uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI })
    }

    /** Share makes the same video; with the mux failed as for save, no chooser offers a missing file. */
    @Test
    fun shareOffersNothingWhenTheMuxFails() {
        val screen = openResult()
        val view = playerView(screen)
        waitForWork { view.player?.takeIf { it.isPlaying } }

        view.shareButton.performClick()

        waitForFailedMux()
        repeat(3) { idle() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The started activities are the app's: the result screen's own start comes first.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })
    }

    /** The export's end logs the failed mux, then runs what the export left to do. */
    private fun waitForFailedMux() = waitForWork { ShadowLog.getLogsForTag("inner-log").firstOrNull() }
}
