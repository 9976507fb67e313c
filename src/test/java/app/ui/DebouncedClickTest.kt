/*
 * Checks setDebouncedClickListener on a bare View. Two back-to-back performClick calls count once,
 * and after 300 ms of real sleep a third tap counts again, so the window is measured in wall time.
 */
package app.ui

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DebouncedClickTest {
    @Test
    fun secondTapInsideTheWindowIsIgnored() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setDebouncedClickListener { clicks++ }

        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        Thread.sleep(300)
        view.performClick()
        assertEquals(2, clicks)
    }
}
