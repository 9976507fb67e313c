package app.util

import android.media.MediaFormat
import app.transcoder.TrackMuxerHelper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * The end of a video export: the picture video and the song are muxed into the shared file.
 * Robolectric's extractor serves the tracks registered here and its muxer writes the samples as
 * they come, so the output is the video's samples followed by the song's.
 */
@RunWith(RobolectricTestRunner::class)
class ExportEndCallbackTest {

    @Test
    fun theVideoIsMuxedWithTheSongsAudioTrackEvenWhenItIsNotTheFirstTrack() {
        val context = RuntimeEnvironment.getApplication()
        val video = File(context.cacheDir, "export.mp4")
        val song = File(context.cacheDir, "song.m4a")
        val output = File(context.cacheDir, "song.mp4")
        val frames = byteArrayOf(1, 2, 3)
        val sound = byteArrayOf(7, 8, 9, 10)
        video.writeBytes(frames)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), MediaFormat.createVideoFormat("video/avc", 16, 16), frames)
        // The song file stores its cover picture first, so its audio is track 1.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path), MediaFormat().apply { setString(MediaFormat.KEY_MIME, "image/jpeg") }, byteArrayOf(0))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 2), sound)
        var completed = false
        MediaUtils.defaultCallback = { completed = true }

        ExportEndCallback(TrackMuxerHelper(context), video, song, output, MediaUtils).invoke()

        assertArrayEquals(frames + sound, output.readBytes())
        assertFalse(video.exists())
        assertTrue(completed)
    }
}
