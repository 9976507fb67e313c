package app.info

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import app.audio.AudioCache
import app.zenvonix.VoiceSession
import app.HostWindows.views
import app.zenvonix.VoiceSession.Companion.idle
import app.zenvonix.VoiceSession.Companion.page
import app.zenvonix.VoiceSession.Companion.rows
import app.zenvonix.VoiceSession.Companion.waitUntil
import app.zenvonix.VoiceSession.Companion.withText
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.singwake.R
import java.nio.ByteBuffer
import java.time.Duration
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog

/**
 * Recording a sample from the custom-voice screen. The microphone is a device: here a stand-in
 * source feeds AudioRecord a 440 Hz tone, paced like a real one.
 */
@RunWith(RobolectricTestRunner::class)
// Robolectric's legacy canvas writes a text description of every draw into its bitmap; on this screen the
// description grows with each redraw of the timer until one draw of the scroll view takes minutes. Real
// graphics draw it in constant time.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RecordSampleTest {
    private lateinit var session: VoiceSession

    @Before
    fun setUp() {
        session = VoiceSession()
        ShadowAudioRecord.setSource(ToneSource())
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        session.close()
    }

    /** The recorder's clock is a coroutine delay on the main looper: Robolectric's clock drives it. */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aRecordingStoppedEarlyIsKeptOnRequestAndJoinsTheSamples() {
        val screen = session.openScreen()
        withText(page(screen), screen.getString(R.string.btn_record_audio)).performClick()
        val open = shadowOf(screen).nextStartedActivityForResult
        val recorder = Robolectric.buildActivity(RecordActivity::class.java, open.intent).setup().get()
        idle()
        val recordView = views(recorder.window.decorView).filterIsInstance<RecordView>().single()
        val mic = recordView.recordButton

        // The first tap asks for the microphone; once granted, recording starts.
        mic.performClick()
        val asked = shadowOf(recorder).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        recorder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(true, recorder.viewModel.isRecording.value)

        advance(5)
        assertEquals(5000L, recorder.viewModel.duration.value)
        Thread.sleep(300) // the debounce drops a second click within 240 ms of wall time
        mic.performClick()
        idle()
        assertEquals(false, recorder.viewModel.isRecording.value)
        // 5 s is long enough: the status does not call the recording too short.
        assertEquals(recorder.getString(R.string.AI_recording_tap_to_start), recordView.statusView.text.toString())
        // Stopped before 60 s: the panel asks, and its button keeps the recording.
        val panel = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EmptyStatePanel>().single()
        panel.actionButton.performClick()
        waitUntil { recorder.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)

        val sample = AudioCache.listFiles().single()
        assertTrue(sample.name.startsWith("record-") && sample.name.endsWith(".wav"))
        val header = ByteArray(44).also { sample.inputStream().use { input -> input.read(it) } }
        assertEquals("RIFF", String(header, 0, 4))
        assertTrue(sample.length() > 44)

        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, null)
        waitUntil { rows(screen).size == 1 }
        assertEquals(screen.getString(R.string.tab_audio_name) + " 1", rows(screen)[0].titleView.text.toString())
    }

    @Test
    fun aRecordingStopsByItselfAt60SecondsAndIsKept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recorder = Robolectric.buildActivity(RecordActivity::class.java).setup().get()
        idle()
        views(recorder.window.decorView).filterIsInstance<RecordView>().single().recordButton.performClick()
        idle()
        assertEquals(true, recorder.viewModel.isRecording.value)

        advance(59)
        assertEquals(true, recorder.viewModel.isRecording.value)
        advance(2)
        assertEquals(false, recorder.viewModel.isRecording.value)
        assertEquals(60_000L, recorder.viewModel.duration.value)
        waitUntil { recorder.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)
        assertFalse(views(ShadowDialog.getLatestDialog().window!!.decorView).any { it is EmptyStatePanel })
        assertTrue(AudioCache.listFiles().single().name.startsWith("record-"))
    }

    /** 16-bit mono samples of a 440 Hz tone, about 10 ms per read. */
    private class ToneSource : ShadowAudioRecord.AudioRecordSource {
        private var t = 0L

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            val size = minOf(sizeInBytes, 882) and 1.inv()
            val buffer = ByteBuffer.wrap(audioData, offsetInBytes, size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            repeat(size / 2) { buffer.putShort((sin(2 * Math.PI * 440 * t++ / 44100) * 8000).toInt().toShort()) }
            return size
        }
    }
}
