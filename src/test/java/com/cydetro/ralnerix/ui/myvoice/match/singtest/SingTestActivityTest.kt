package com.cydetro.ralnerix.ui.myvoice.match.singtest

import app.HostWindows.views
import app.StandInServer
import com.cydetro.ralnerix.ui.myvoice.match.ToneTake
import com.cydetro.ralnerix.ui.myvoice.match.singtest.result.SingTestRecordingLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.result.singer.SingerCoverView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sing test: a take of a minute goes to the stand-in server's closest-timbre service, and
 * the matched voice, its score and its singer are shown. The microphone is a stand-in source of a tone.
 */
@RunWith(RobolectricTestRunner::class)
class SingTestActivityTest {
    @get:Rule
    val server = StandInServer()

    @get:Rule
    val take = ToneTake()

    @Test
    fun aTakeOfAMinuteShowsTheMatchedVoiceAndScore() {
        val activity = take.record(SingTestActivity::class.java, SingTestRecordingLayout::class.java) { it.btnRecord }
        assertEquals(SingTestWaitingLayout::class.java, views(activity.window.decorView).firstOrNull { it is SingTestWaitingLayout }?.javaClass)

        val names = take.waitForNames(activity) { views -> views.filterIsInstance<SingerCoverView>().map { it.title.text.toString() } }
        assertEquals(listOf("Aria"), names)
        val card = views(activity.window.decorView).filterIsInstance<VocalCardLayout>().single()
        assertEquals("Aria", card.labelText2.text.toString())
        assertEquals("80", card.valueText.text.toString())
    }
}
