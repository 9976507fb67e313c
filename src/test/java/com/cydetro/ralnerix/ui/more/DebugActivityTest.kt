/*
 * Opens DebugActivity under Robolectric and checks two of its controls. The API server switch
 * flips the global ApiServices.enableTestServer2 flag and the label beside it. The uid row copies
 * the uid stored in MMKV to the clipboard. open lets frames run for 300 ms, so the views hold
 * their loaded text before they are read.
 */
package com.cydetro.ralnerix.ui.more

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import app.HostWindows
import app.ralnerix.api.ApiServices
import com.cydetro.ralnerix.R
import com.google.android.material.materialswitch.MaterialSwitch
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The debug screen: it shows the current flags, switches the API server and copies the ids. */
@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    @After
    fun tearDown() {
        // The switch writes a static flag that outlives the activity, so it is put back after
        // every test, including a failing one.
        ApiServices.enableTestServer2 = false
    }

    private fun open(): DebugActivity {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        HostWindows.idleFramesPaused(300)
        return activity
    }

    @Test
    fun theApiServerSwitchFlipsTheServerAndItsLabel() {
        val activity = open()
        // Not paid here: the screen reads the VIP state as it is.
        assertEquals("Vip: false", activity.findViewById<TextView>(R.id.tvVipStatusValue).text.toString())
        val label = activity.findViewById<TextView>(R.id.tvApiServer)
        val before = label.text.toString()

        // Tapping twice must restore both the flag and the exact label text captured before.
        activity.findViewById<MaterialSwitch>(R.id.switchApiServer).performClick()
        assertTrue(ApiServices.enableTestServer2)
        assertTrue(label.text.toString() != before)
        activity.findViewById<MaterialSwitch>(R.id.switchApiServer).performClick()
        assertEquals(false, ApiServices.enableTestServer2)
        assertEquals(before, label.text.toString())
    }

    @Test
    fun theUidRowCopiesTheUid() {
        val activity = open()
        // The uid is stored only after the screen has opened, so the row must read it at tap time,
        // not when the screen loads.
        MMKV.defaultMMKV().putString("uid", "u-42")
        activity.findViewById<View>(R.id.llUId).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("u-42", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
