package app.ralnerix.api

import app.StandInServer
import app.library.card.CompositionsHarness.makeCover
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The download of a cover's audio to a file, as the export does it: its progress and its failure. */
@RunWith(RobolectricTestRunner::class)
class DownloadFlowTest {
    @get:Rule
    val server = StandInServer()
    /**
     * This is a getter, so each use builds the path from the running Application's cache dir.
     */
    private val file get() = File(RuntimeEnvironment.getApplication().cacheDir, "song.m4a")

    @Test
    fun theDownloadReportsItsPercentageThenSuccessAndWritesTheWholeFile() = runBlocking {
        // The id that makeCover returns picks this cover's entry out of the generation list.
        val id = makeCover(server, ready = true)
        val list = ApiServices.serverApi.getGenerationList("", "test")
        val audioUrl = list.data!!.list!!.single { it.generationId == id }.audioUrl()
        // This first fetch gives the served bytes that the written file must equal.
        val served = ApiServices.serverApi.fetchRaw(audioUrl).bytes()

        val results = ApiServices.serverApi.fetchRaw(audioUrl).toDownloadFlow(file).toList()

        val percentages = results.filterIsInstance<DownloadResult.Loading>().map { it.progress }
        // The list equals its own sorted, de-duplicated copy only if the percentages rise strictly
        // with no repeats.
        assertEquals(percentages.sorted().distinct(), percentages)
        assertEquals(100, percentages.last())
        assertEquals(DownloadResult.Success, results.last())
        assertArrayEquals(served, file.readBytes())
    }

    @Test
    fun aDownloadCutOffHalfwayEndsInErrorAndLeavesNoFile() = runBlocking {
        val body = object : ResponseBody() {
            override fun contentType() = "audio/mp4".toMediaType()
            override fun contentLength() = 2_000L
            // There are 1,000 real bytes against a declared length of 2,000. Once they are read,
            // the next read returns -1, which is turned into an IOException, as a reset connection
            // would give.
            override fun source(): BufferedSource = object : ForwardingSource(Buffer().write(ByteArray(1_000))) {
                override fun read(sink: Buffer, byteCount: Long): Long =
                    super.read(sink, byteCount).takeIf { it > 0 } ?: throw IOException("connection reset")
            }.buffer()
        }

        val results = body.toDownloadFlow(file).toList()

        // 1,000 of 2,000 bytes is 50 percent, so the first result is Loading at 50, and the flow
        // ends in an Error that holds the IOException.
        assertEquals(50, (results.first() as DownloadResult.Loading).progress)
        assertTrue((results.last() as DownloadResult.Error).throwable is IOException)
        // The partly written file must be gone once the flow has ended in an error.
        assertFalse(file.exists())
    }
}
