package com.cydetro.ralnerix.ui.myvoice.match

import app.HostWindows.views
import android.Manifest
import android.app.Activity
import android.view.View
import app.HostWindows
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * The my-voice tests' take: the microphone is a stand-in source of a tone, and a take of a minute is recorded
 * through the record button of the test's own Activity.
 */
class ToneTake : ExternalResource() {
    override fun before() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                val n = minOf(size, 882) and 1.inv()
                val buffer = ByteBuffer.wrap(audioData, offset, n).order(ByteOrder.LITTLE_ENDIAN)
                repeat(n / 2) { buffer.putShort((sin(it / 10.0) * 8000).toInt().toShort()) }
                return n
            }
        })
    }

    override fun after() {
        ShadowAudioRecord.clearSource()
    }

    fun idle(ms: Long = 200) {
        HostWindows.idleFramesPaused(ms)
    }

    /** Opens [activityType] and records a take of 61 s with the record button that [button] finds on its [page]. */
    fun <A : Activity, P : View> record(activityType: Class<A>, page: Class<P>, button: (P) -> View): A {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(activityType).setup().get()
        idle()
        val record = button(views(activity.window.decorView).filterIsInstance(page).single())
        record.performClick()
        idle(61_000)
        // The button drops a tap within 240 ms (wall time) of the last one.
        Thread.sleep(300)
        record.performClick()
        idle()
        return activity
    }

    /** Waits, in steps of 3 s, for the non-empty names that [names] reads from the activity's views. */
    fun waitForNames(activity: Activity, names: (List<View>) -> List<String>): List<String> {
        var found = emptyList<String>()
        var rounds = 0
        while (found.isEmpty() && rounds++ < 100) {
            idle(3_000)
            Thread.sleep(50)
            found = names(views(activity.window.decorView)).filter { it.isNotEmpty() }
        }
        return found
    }
}
