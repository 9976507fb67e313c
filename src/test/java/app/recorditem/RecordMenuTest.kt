/*
 * Tests the rename and delete entries of a RecordItemView's popup menu against a StandInSession.
 * The session points the app at a fresh stub server and empties the separation table before each
 * test, and stops the server after. pick taps the row's clickable ImageView to open the menu and
 * runs the chosen item. rename also fills the dialog's EditText and presses its positive button.
 * One test checks that a rename and a delete reach both the server's list and the local table; the
 * other checks that a refused rename keeps the old title and shows the common error toast.
 */
package app.recorditem

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ralnerix.api.ApiServices
import app.separation.StandInSession
import app.ui.DeviceInfo
import app.util.AppConfig
import app.HostWindows.views
import app.separation.StandInSession.Companion.find
import app.separation.StandInSession.Companion.idle
import app.separation.StandInSession.Companion.waitUntil
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import core.BaseActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** A record row's menu (rename, delete) in the records list, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RecordMenuTest {
    private lateinit var session: StandInSession

    @Before
    fun setUp() {
        // A new session is made for each test. Its constructor sets the app.server.url property
        // and empties the separation table, so each test starts with no records.
        session = StandInSession()
    }

    @After
    fun tearDown() = session.close()

    /** Opens the row's menu and picks [itemId]. */
    private fun pick(row: RecordItemView, itemId: Int) {
        // The menu button is taken to be the first ImageView in the row that has a click listener.
        val more = views(row).filterIsInstance<ImageView>().first { it.hasOnClickListeners() }
        more.performClick()
        // ShadowPopupMenu keeps the popup that the click just showed.
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // As a tap on the item does: the listener runs and the menu closes.
        menu.menu.performIdentifierAction(itemId, 0)
        // Idling lets the item's work, and any dialog it opens, run on the main looper before the
        // caller goes on.
        idle()
    }

    private fun rename(row: RecordItemView, name: String) {
        pick(row, R.id.menu_rename)
        // The rename dialog is the latest dialog shown, and its EditText is looked up in the
        // dialog window's decor view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find<EditText>(dialog.window!!.decorView).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun renameAndDeleteReachTheServerAndTheTable() {
        // The record is created on the server first. Its id later finds this record in the
        // server's separation list.
        val id = runBlocking { ApiServices.serverApi.requestSeparation("https://example.com/song", "vocals_accompaniment") }.data!!.id
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val list = RecordListLayout(activity)
        activity.setContentView(list)
        // This waits both for the adapter to hold the item and for the RecyclerView to lay out its
        // row, because find needs the row view to exist.
        waitUntil { list.adapter.itemCount == 1 && find<RecyclerView>(list).childCount == 1 }
        val row = find<RecordItemView>(list)

        rename(row, "My song")

        // The table is polled with waitUntil because the update lands asynchronously. The server's
        // list is read directly only after that.
        waitUntil { session.records().single().title == "My song" }
        val onServer = runBlocking { ApiServices.serverApi.getSeparationList(DeviceInfo.imei, 100, AppConfig.appIdentifier) }.data!!.list!!
        assertEquals("My song", onServer.single { it.id == id }.title)

        pick(row, R.id.menu_delete)

        // A delete must empty the local table and also drop the id from the server's list.
        waitUntil { session.records().isEmpty() }
        assertTrue(runBlocking { ApiServices.serverApi.getSeparationList(DeviceInfo.imei, 100, AppConfig.appIdentifier) }.data!!.list!!.none { it.id == id })
    }

    @Test
    fun aRefusedRenameKeepsTheNameAndSaysSo() {
        // A record the server does not know: it refuses the rename.
        val record = MediaRecord(separationId = "sep-unknown", separationStatus = "SUCCESS", title = "Old name")
        RalneRixDatabase.instance.separationDao().insertAll(listOf(record))
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // The row is bound by hand inside a FrameLayout, without RecordListLayout, so it shows
        // just the record inserted above.
        val row = RecordItemView(activity).apply { bind(record) }
        activity.setContentView(FrameLayout(activity).apply { addView(row) })
        idle()

        rename(row, "New name")

        val error = RuntimeEnvironment.getApplication().getString(R.string.common_error)
        // The expected text is the common_error string, resolved from the Application's resources.
        // The toast is polled because the refusal arrives from another thread.
        waitUntil { ShadowToast.getTextOfLatestToast() == error }
        // After the refusal, the single row in the table still has its old title.
        assertEquals("Old name", session.records().single().title)
    }
}
