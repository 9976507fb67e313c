package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.HostWindows
import com.cydetro.ralnerix.ui.myvoice.match.celebritytest.result.ArtistCoverView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowAudioRecord
import stub.server.StubServer

/**
 * The celebrity test: a take of a minute goes to the stand-in server's closest-timbre service, and
 * the singer it matches is shown. The microphone is a stand-in source of a tone.
 */
@RunWith(RobolectricTestRunner::class)
class CelebrityTestActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("app.server.url", server.baseUrl())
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

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        System.clearProperty("app.server.url")
        server.stop()
    }

    private fun idle(ms: Long = 200) {
        HostWindows.show()
        // Robolectric draws a shown dialog again on every frame, each frame moving its clock on; paused, frames follow idleFor.
        ShadowChoreographer.setPaused(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    private fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    @Test
    fun aTakeOfAMinuteShowsTheMatchedSinger() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(CelebrityTestActivity::class.java).setup().get()
        idle()
        val page = all(activity.window.decorView).filterIsInstance<CelebrityTestRecordingLayout>().single()
        page.btnRecord.performClick()
        idle(61_000)
        // The button drops a tap within 240 ms (wall time) of the last one.
        Thread.sleep(300)
        page.btnRecord.performClick()
        idle()
        assertEquals(CelebrityTestWaitingLayout::class.java, all(activity.window.decorView).firstOrNull { it is CelebrityTestWaitingLayout }?.javaClass)

        var names = emptyList<String>()
        var rounds = 0
        while (names.isEmpty() && rounds++ < 100) {
            idle(3_000)
            Thread.sleep(50)
            names = all(activity.window.decorView).filterIsInstance<ArtistCoverView>().map { it.nameView.text.toString() }.filter { it.isNotEmpty() }
        }
        assertEquals(listOf("Aria"), names)
    }
}
