package com.cydetro.ralnerix.ui.more.upload

import app.HostWindows.views
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.HostWindows
import app.StandInServer
import com.cydetro.ralnerix.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The voice upload form: with a name, a description, a picked cover and audio and the agreement
 * ticked, the form is uploaded to the stand-in server and closes.
 */
@RunWith(RobolectricTestRunner::class)
class UploadVoiceActivityTest {
    @get:Rule
    val server = StandInServer()

    private fun idle() {
        HostWindows.idleFramesPaused()
    }


    /** Taps a picker of the form and answers the picker it opened with [file]. */
    private fun pick(activity: Activity, picker: View, file: File) {
        picker.performClick()
        idle()
        val open = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    @Test
    fun aCompleteFormIsUploadedAndCloses() {
        val activity = Robolectric.buildActivity(UploadVoiceActivity::class.java).setup().get()
        idle()
        val form = views(activity.window.decorView).filterIsInstance<UploadVoiceLayout>().single()
        val cache = RuntimeEnvironment.getApplication().cacheDir
        val cover = File(cache, "picked-cover.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val audio = File(cache, "picked-voice.wav").apply { writeBytes(ByteArray(256) { it.toByte() }) }

        val (name, description) = views(form).filterIsInstance<EditText>()
        name.setText("My voice")
        description.setText("A warm tenor")
        pick(activity, ReflectionHelpers.getField(form, "coverPicker"), cover)
        pick(activity, ReflectionHelpers.getField(form, "audioPicker"), audio)
        val submit = ReflectionHelpers.getField<View>(form, "submitButton")

        // Without the agreement nothing is sent.
        submit.performClick()
        idle()
        assertEquals(activity.getString(R.string.upload_agree_required), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        ReflectionHelpers.getField<View>(form, "agreeCheckBox").performClick()
        idle()
        // Taps closer than 240 ms are dropped by the button.
        Thread.sleep(300)
        submit.performClick()
        var rounds = 0
        while (!activity.isFinishing && rounds++ < 200) {
            idle()
            Thread.sleep(20)
        }
        assertEquals(activity.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The uploading dialog closes with the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
