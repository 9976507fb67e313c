package com.cydetro.ralnerix.ui.more.copyright

import app.HostWindows.views
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.HostWindows
import app.StandInServer
import com.cydetro.ralnerix.R
import copyright.CopyrightViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The copyright complaint form. Nothing in the program hosts it (it has no Activity of its own and no caller), so
 * it is shown here in a plain Activity: filled in, it is sent to the stand-in server and the screen closes.
 */
@RunWith(RobolectricTestRunner::class)
class CopyrightLayoutTest {
    @get:Rule
    val server = StandInServer()

    private fun idle() {
        HostWindows.idleFramesPaused()
    }


    /** Each field in turn is scrolled to and filled in, as a user does; then the list is scrolled to its footer. */
    private fun fill(email: String): Pair<ComponentActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val page = CopyrightLayout(activity)
        activity.setContentView(page)
        idle()
        val list = views(page).filterIsInstance<RecyclerView>().single()
        listOf("Jane Roe", "A song of mine", email, "Reg. 123").forEachIndexed { index, text ->
            list.scrollToPosition(index + 1)
            idle()
            views(list.findViewHolderForAdapterPosition(index + 1)!!.itemView).filterIsInstance<EditText>().single().setText(text)
        }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        return activity to list
    }

    private fun fillAndSubmit(email: String): ComponentActivity {
        val (activity, list) = fill(email)
        // The submit button is the list's footer.
        val submit = activity.getString(R.string.submit)
        views(list).filterIsInstance<TextView>().single { it.text.toString() == submit }.performClick()
        val end = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun aFilledFormIsSentAndTheScreenCloses() {
        assertTrue(fillAndSubmit("jane@example.com").isFinishing)
    }

    /**
     * On a short screen (a small phone with the keyboard open) the rows scrolled away are bound again to other fields,
     * which must not take their text.
     */
    @Test
    @Config(qualifiers = "h120dp")
    fun onAShortScreenEachFieldKeepsItsOwnText() {
        val (activity, list) = fill("jane@example.com")
        list.scrollToPosition(0)
        idle()
        assertEquals(
            listOf("Jane Roe", "A song of mine", "jane@example.com", "Reg. 123"),
            ViewModelProvider(activity)[CopyrightViewModel::class.java].inputs.toList()
        )
    }

    @Test
    fun aFormWithABadEmailStaysOpenWithTheHint() {
        val activity = fillAndSubmit("not-an-email")
        assertEquals(activity.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
