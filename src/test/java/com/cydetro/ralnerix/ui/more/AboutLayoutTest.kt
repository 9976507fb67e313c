package com.cydetro.ralnerix.ui.more

import app.HostWindows.views
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.HostWindows
import com.cydetro.ralnerix.R
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The about page. Nothing in the program hosts it (it has no Activity of its own and no caller), so
 * it is shown here in a plain Activity: it names the app's version, and its back image closes the
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
class AboutLayoutTest {


    @Test
    fun thePageShowsTheVersionAndItsBackImageClosesTheScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = AboutLayout(activity)
        activity.setContentView(page)
        HostWindows.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        val version = activity.getString(R.string.about_version_format, "1.0")
        assertTrue(views(page).filterIsInstance<TextView>().any { it.text.toString() == version })
        views(page).filterIsInstance<ImageView>().single { it.hasOnClickListeners() }.performClick()
        assertTrue(activity.isFinishing)
    }
}
