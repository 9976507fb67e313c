package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import app.HostWindows.views
import app.StandInServer
import com.cydetro.ralnerix.ui.myvoice.match.ToneTake
import com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result.ArtistCoverView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The celebrity test: a take of a minute goes to the stand-in server's closest-timbre service, and
 * the singer it matches is shown. The microphone is a stand-in source of a tone.
 */
@RunWith(RobolectricTestRunner::class)
class CelebrityTestActivityTest {
    @get:Rule
    val server = StandInServer()

    @get:Rule
    val take = ToneTake()

    @Test
    fun aTakeOfAMinuteShowsTheMatchedSinger() {
        val activity = take.record(CelebrityTestActivity::class.java, CelebrityTestRecordingLayout::class.java) { it.btnRecord }
        assertEquals(CelebrityTestWaitingLayout::class.java, views(activity.window.decorView).firstOrNull { it is CelebrityTestWaitingLayout }?.javaClass)

        val names = take.waitForNames(activity) { views -> views.filterIsInstance<ArtistCoverView>().map { it.nameView.text.toString() } }
        assertEquals(listOf("Aria"), names)
    }
}
