package app.library.card

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.StandInServer
import app.library.card.CompositionsHarness.findAll
import app.library.card.CompositionsHarness.idle
import app.library.card.CompositionsHarness.makeCover
import app.library.card.CompositionsHarness.moreIcon
import app.library.card.CompositionsHarness.openTab
import app.library.card.CompositionsHarness.progressBar
import app.library.card.CompositionsHarness.pullToRefresh
import app.library.card.CompositionsHarness.rows
import app.HostWindows
import app.HostWindows.views
import app.library.card.CompositionsHarness.waitFor
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The compositions tab: the list from the data base, its refresh from the server, the delete. */
@RunWith(RobolectricTestRunner::class)
class CompositionsTabTest {
    @get:Rule
    val server = StandInServer()

    @Before
    fun setUp() {
        // The data base outlives a test in Robolectric's sandbox: each test starts from an empty one.
        RalneRixDatabase.instance.clearAllTables()
    }

    @After
    fun tearDown() = HostWindows.closeLaunched()

    @Test
    fun theTabListsMyCoversAndPullToRefreshBringsTheFinishedOne() {
        val id = makeCover(server, ready = false)
        val (_, tab) = openTab()

        // The first load finds the cover still generating: its progress bar shows, clicks are refused.
        val generating = waitFor { rows(tab).singleOrNull()?.takeIf { it.record?.generationId == id } }
        assertTrue(progressBar(generating).isVisible)
        assertFalse(generating.isEnabled)

        pullToRefresh(tab)

        val finished = waitFor { rows(tab).singleOrNull()?.takeIf { !progressBar(it).isVisible } }
        assertTrue(finished.isEnabled)
        assertTrue(finished.findAll<TextView>().any { it.text == "Link cover" })
    }

    @Test
    fun deleteInTheMoreSheetRemovesTheCoverHereAndOnTheServer() {
        val id = makeCover(server, ready = true)
        val (_, tab) = openTab()
        val row = waitFor { rows(tab).singleOrNull()?.takeIf { it.record?.generationId == id } }

        moreIcon(row).performClick()
        idle()
        // The home's result sheet for the finished cover may open over it: the more sheet is looked for among all dialogs.
        val sheet = ShadowDialog.getShownDialogs().flatMap { views(it.window!!.decorView) }
            .single { it.javaClass.simpleName == "ResultsLayout" } as ViewGroup
        // Its buttons: share, play, delete, then close.
        sheet.findAll<ImageView>()[2].performClick()

        waitFor { rows(tab).isEmpty().takeIf { it } }
        assertFalse(CompositionsHarness.get(server, "intermusic/api/cover/generate/status/list").contains("generationId"))
    }

    @Test
    fun aGeneratingCoversProgressRunsFrom0To90AlongItsEstimateThenStops() {
        val now = System.currentTimeMillis()
        val halfway = SongEntity(generationStatus = SongEntity.GENERATING, createTime = now - 30_000, estimatedFinishTime = now + 30_000)
        val late = SongEntity(generationStatus = SongEntity.GENERATING, createTime = now - 90_000, estimatedFinishTime = now - 30_000)

        val first = PlaybackViewModel().apply { changePlaybackState(halfway) }
        val second = PlaybackViewModel().apply { changePlaybackState(late) }

        assertEquals(45, first.progress.value)
        // Past the estimate it holds at 90: it is never shown done before the server says so.
        assertEquals(90, second.progress.value)
    }
}
