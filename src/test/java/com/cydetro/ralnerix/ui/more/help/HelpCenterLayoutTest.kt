package com.cydetro.ralnerix.ui.more.help

import app.HostWindows.views
import android.app.Activity
import android.os.Looper
import android.view.View
import app.HostWindows
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.help.ticket.TicketActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The help list. Nothing in the program hosts it (it has no Activity of its own and no caller), so it is shown
 * here in a plain Activity: a question opens its answer, and the last row opens the ticket form.
 */
@RunWith(RobolectricTestRunner::class)
class HelpCenterLayoutTest {


    private fun open(): Pair<Activity, HelpCenterLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = HelpCenterLayout(activity)
        activity.setContentView(page)
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity to page
    }

    private fun row(page: View, title: String): HelpItemView =
        views(page).filterIsInstance<HelpItemView>().single { it.titleView.text.toString() == title }

    @Test
    fun aQuestionOpensItsAnswer() {
        val (activity, page) = open()
        val row = row(page, activity.getString(R.string.help_item1))
        assertEquals(View.GONE, row.detailView.visibility)
        row.performClick()
        assertEquals(View.VISIBLE, row.detailView.visibility)
        assertEquals(activity.getString(R.string.help_item_detail_1), row.detailView.text.toString())
    }

    @Test
    fun theLastRowOpensTheTicketForm() {
        val (activity, page) = open()
        row(page, activity.getString(R.string.help_item5)).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TicketActivity::class.java.name, started.component!!.className)
    }
}
