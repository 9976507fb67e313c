package com.cydetro.ralnerix.ui.separation.search

import app.HostWindows.views
import android.os.Looper
import android.view.View
import app.HostWindows
import app.recorditem.RecordItemView
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import core.BaseActivity
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The search sheet over the stored separation records. Its only caller, the search field of the other version's
 * separation page, is not built, so it is shown here in a plain Activity: typed text finds the records by name,
 * a term that finds none shows "no results" with a link to the separation guide, and cancel closes the sheet.
 */
@RunWith(RobolectricTestRunner::class)
class SeparationSearchLayoutTest {

    private fun idle() {
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }


    private fun open(): Pair<BaseActivity, SeparationSearchLayout> {
        val dao = RalneRixDatabase.instance.separationDao()
        dao.deleteAll(runBlocking { dao.getAll().first() })
        dao.insertAll(listOf(
            MediaRecord(separationId = "sep-1", separationStatus = "SUCCESS", title = "Summer Rain"),
            MediaRecord(separationId = "sep-2", separationStatus = "SUCCESS", title = "Winter Song"),
        ))
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val sheet = SeparationSearchLayout(activity)
        activity.setContentView(sheet)
        idle()
        return activity to sheet
    }

    private fun type(sheet: SeparationSearchLayout, text: String) {
        sheet.searchInput.setText(text)
        val end = System.currentTimeMillis() + 5_000
        do {
            idle()
            Thread.sleep(20)
        } while (views(sheet.resultList).none { it is RecordItemView || it is SearchEmptyView } && System.currentTimeMillis() < end)
    }

    @Test
    fun typedTextFindsTheRecordsByName() {
        val (_, sheet) = open()
        type(sheet, "rain")
        val rows = views(sheet.resultList).filterIsInstance<RecordItemView>()
        assertEquals(listOf("sep-1"), rows.map { it.item!!.id })
    }

    @Test
    fun aTermThatFindsNothingShowsNoResultsAndItsLinkOpensTheGuide() {
        val (activity, sheet) = open()
        type(sheet, "opera")
        val empty = views(sheet.resultList).filterIsInstance<SearchEmptyView>().single()
        views(empty).single { it.hasOnClickListeners() }.performClick()
        assertEquals(SeparationGuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelClosesTheSheet() {
        val (_, sheet) = open()
        var dismissed = false
        sheet.dismissCallback = { dismissed = true }
        sheet.cancelButton.performClick()
        assertTrue(dismissed)
    }
}
