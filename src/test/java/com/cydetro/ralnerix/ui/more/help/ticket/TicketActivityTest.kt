/*
 * Opens TicketActivity under Robolectric, types a subject, an email and a message into its three
 * inputs, then scrolls to and taps the submit footer. One test expects a success toast and a
 * finishing Activity; the other expects the email error toast and the Activity left open.
 */
package com.cydetro.ralnerix.ui.more.help.ticket

import app.HostWindows.views
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.HostWindows
import com.cydetro.ralnerix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The ticket form of the help center: filled in, it is submitted and closes. */
@RunWith(RobolectricTestRunner::class)
class TicketActivityTest {

    private fun idle() {
        HostWindows.idleFramesPaused()
    }


    private fun fillAndSubmit(email: String): TicketActivity {
        val activity = Robolectric.buildActivity(TicketActivity::class.java).setup().get()
        idle()
        val root = activity.window.decorView
        val inputs = views(root).filterIsInstance<EditText>()
        // The inputs are filled by position, so exactly three must exist; the second one gets the
        // email, which the bad-email test relies on.
        assertEquals(3, inputs.size)
        inputs[0].setText("A refund, please")
        inputs[1].setText(email)
        inputs[2].setText("Thanks")
        // The submit button is the list's footer, below the inputs: scrolled to, as a user does.
        val list = views(root).filterIsInstance<RecyclerView>().single()
        // Scrolling to the last adapter position binds the footer, so the lookup by text below can
        // find the submit button.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        val submit = activity.getString(R.string.i_help_identify_and_submit)
        // single fails when no view, or more than one, shows the submit text.
        views(root).filterIsInstance<TextView>().single { it.text.toString() == submit }.performClick()
        // Idling after the tap lets the submit's toast and finish take effect before the caller
        // checks them.
        idle()
        return activity
    }

    @Test
    fun aFilledTicketIsSubmittedAndTheFormCloses() {
        val activity = fillAndSubmit("me@example.com")
        assertEquals(activity.getString(R.string.i_help_submit_successfully), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTicketWithABadEmailStaysOpenWithTheHint() {
        val activity = fillAndSubmit("not-an-email")
        assertEquals(activity.getString(R.string.i_login_email_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
