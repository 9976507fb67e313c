package app.play

import app.HostWindows.views
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.ralnerix.api.ApiServices
import app.recorditem.ExtractZipJob
import app.recorditem.RecordItemView
import app.separation.StandInSession
import app.separation.StandInSession.Companion.content
import app.separation.StandInSession.Companion.find
import app.separation.StandInSession.Companion.idle
import app.separation.StandInSession.Companion.waitUntil
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.MediaRecord
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import com.cydetro.ralnerix.ui.separation.play.PlayControlView
import com.cydetro.ralnerix.ui.separation.play.export.ExportFormatLayout
import com.cydetro.ralnerix.ui.separation.play.export.ExportSettingLayout
import core.BaseActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * The play screen of a separated song (stems from a link: the stand-in's 1 s tone as vocals.wav
 * and accompaniment.wav): playing the stems together, and exporting their mix.
 */
@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {
    private lateinit var session: StandInSession
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        session = StandInSession()
        // Robolectric's MediaPlayer plays no audio; it needs a length for each file it is given.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun tearDown() = session.close()

    /** A finished separation on the server, stored locally without its files. */
    private fun finishedRecord(): MediaRecord {
        val id = runBlocking { ApiServices.serverApi.requestSeparation("https://example.com/song", "vocals_accompaniment") }.data!!.id
        // The stand-in answers GENERATING to the first read of a job and SUCCESS to the next.
        lateinit var record: MediaRecord
        while (true) {
            record = runBlocking { ApiServices.serverApi.getSeparationStatus(id, true, DeviceInfo.imei, AppConfig.appIdentifier) }.data!!
            if (record.isCompleted) break
        }
        RalneRixDatabase.instance.separationDao().insertAll(listOf(record))
        return record
    }

    private fun open(record: MediaRecord): PlayActivity {
        val intent = Intent(app, PlayActivity::class.java).putExtra("id", record.id)
        val activity = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        waitUntil { ViewModelProvider(activity)[PlayerViewModel::class.java].player.tracks.size == 2 }
        return activity
    }

    @Test
    fun aRecordWithoutFilesIsFetchedAndItsStemsPlayInStep() {
        val record = finishedRecord()
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val row = RecordItemView(host).apply { bind(record) }
        host.setContentView(FrameLayout(host).apply { addView(row) })

        row.performClick()

        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(record.id, intent.getStringExtra("id"))
        assertEquals(listOf("accompaniment.wav", "vocals.wav"), File(session.records().single().localPath).list()!!.sorted())

        val activity = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        val player = ViewModelProvider(activity)[PlayerViewModel::class.java].player
        waitUntil { player.tracks.size == 2 }
        val controls = find<PlayControlView>(content(activity))
        // The 60dp button in the middle plays and pauses.
        val playPause = views(controls).filterIsInstance<ImageView>().maxBy { it.layoutParams.width }

        playPause.performClick()
        idle()
        assertTrue(player.tracks.all { it.player.isPlaying })

        controls.seekToPosition(600)
        idle()
        // The stems keep playing while the looper runs, so they are checked to be together past 600 ms.
        val positions = player.tracks.map { it.player.currentPosition }
        assertEquals(1, positions.distinct().size)
        assertTrue(positions[0] in 600..1000)

        // Taps closer than 240 ms are dropped by the button.
        Thread.sleep(300)
        playPause.performClick()
        idle()
        assertFalse(player.tracks.any { it.player.isPlaying })
    }

    @Test
    fun theMixIsExportedAsWav() {
        val record = finishedRecord()
        // The stems fetched and unpacked as the records list does before opening the player.
        val dir = File(app.filesDir, "separation/${record.id}")
        val zip = File(app.cacheDir, "stems.zip")
        runBlocking {
            ApiServices.serverApi.fetchRaw(record.resultUrl!!).byteStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
            with(ExtractZipJob(dir, zip)) { extract() }
        }
        record.localPath = dir.absolutePath
        RalneRixDatabase.instance.separationDao().insertAll(listOf(record))
        val activity = open(record)

        (content(activity) as PlayView).exportButton.performClick()
        idle()
        val settings = find<ExportSettingLayout>(ShadowDialog.getLatestDialog().window!!.decorView)
        settings.secondaryOption.performClick()
        idle()
        val formats = find<ExportFormatLayout>(ShadowDialog.getLatestDialog().window!!.decorView)
        formats.formatViews[StemExporter.formats.indexOf(StemExporter.WAV)].performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.notification_success) }
        // The mix is the one file in the Music collection (Robolectric's stand-in media provider).
        val music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME)
        val (id, name) = app.contentResolver.query(music, columns, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(0) to it.getString(1)
        }
        assertEquals("${record.name}.wav", name)
        val wav = app.contentResolver.openInputStream(ContentUris.withAppendedId(music, id))!!.use { it.readBytes() }
        assertArrayEquals("RIFF".toByteArray(), wav.copyOfRange(0, 4))
        // Two copies of the same tone: the mix is each stem's samples doubled.
        val stem = StemExporter.readWav(File(dir, "vocals.wav"))!!
        val mix = ByteBuffer.wrap(wav, 44, wav.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertEquals(stem.samples.size, mix.remaining())
        assertEquals((stem.samples[10] * 2).coerceIn(-32768, 32767), mix.get(10).toInt())
        // The M4A export encodes AAC with MediaCodec, which Robolectric cannot do; it is not run here.
    }
}
