/*
 * Drives ApiServices.serverApi against the StandInServer rule and checks how withCatching wraps
 * each answer. One test copies the tag catalogue into the Room tables. Another uploads a multipart
 * body, polls the generation status until it is done and reads the audio back. The last two check
 * that a refusal from the server and a dropped connection come back as failed responses of two
 * different kinds. Every call runs inside runBlocking, so each suspend call has finished before
 * the assertions after it run.
 */
package app.ralnerix.api

import app.StandInServer
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cover server's calls through ApiServices against the stand-in server, which app.server.url
 * points every request at. It runs in the manifest's Application: the data base and the keyfrom
 * that CommonInterceptor adds come from BaseApplication.
 */
@RunWith(RobolectricTestRunner::class)
class ApiServicesTest {
    /**
     * JUnit builds a new test instance for each test, and so a new StandInServer. It is a field so
     * that networkErrorBecomesNetworkFailure can stop it.
     */
    @get:Rule
    val server = StandInServer()

    @Test
    fun tagCatalogueLandsInTheDataBase() = runBlocking {
        val response = withCatching { ApiServices.serverApi.getCoverTags("en", AppConfig.appIdentifier) }
        assertTrue(response.isSuccess)
        val categories = response.data?.tracks.orEmpty()
        assertTrue(categories.isNotEmpty())

        val db = RalneRixDatabase.instance
        // Both tables are cleared before the inserts, so rows left by another test cannot spoil
        // the name comparison below.
        db.trackDao().clear()
        db.trackDao().insert(categories)
        // This is set before the track rows are inserted, so the stored rows carry their
        // category's name, which is what the search below is given.
        categories.forEach { category -> category.tracks?.forEach { it.categoryName = category.name } }
        db.trackItemDao().clear()
        // distinctBy keeps the first track for each modelId. A track listed under two categories
        // is therefore stored once, with the first category's name.
        db.trackItemDao().insert(categories.flatMap { it.tracks.orEmpty() }.distinctBy { it.modelId })

        assertEquals(categories.map { it.name }, db.trackDao().getAll().map { it.name })
        val first = categories[0]
        // The surrounding % signs make a SQL LIKE pattern that matches the name anywhere in the
        // compared column.
        val stored = db.trackItemDao().search("%${first.name}%").map { it.modelId }
        assertTrue(stored.isNotEmpty())
        assertTrue(first.tracks.orEmpty().all { it.modelId in stored })
    }

    @Test
    fun generationSucceedsAndItsAudioComesBack() = runBlocking {
        // The bytes count up and wrap: 0..127, then -128..-1, repeated eight times over 2048
        // bytes. A truncated or reordered echo therefore fails assertArrayEquals.
        val audio = ByteArray(2048) { it.toByte() }
        val body = MultipartBody.Builder()
            .addFormDataPart("modelId", "voice-aria")
            .addFormDataPart("keyfrom", AppConfig.appIdentifier)
            .addFormDataPart("imei", DeviceInfo.imei)
            .addFormDataPart("audioFile", "song.wav", audio.toRequestBody("audio/wav".toMediaType()))
            .build()
        val created = withCatching { ApiServices.serverApi.generateCover(body) }
        assertTrue(created.isSuccess)
        var song = created.data!!
        assertTrue(song.isGenerating)
        RalneRixDatabase.instance.recordDao().insert(song)

        // This makes at most five status calls. Once the song is no longer generating,
        // return@repeat only leaves the current pass, so the remaining passes do nothing.
        repeat(5) {
            if (!song.isGenerating) return@repeat
            val status = withCatching {
                ApiServices.serverApi.getGenerationStatus(song.generationId(), DeviceInfo.imei, true, AppConfig.appIdentifier)
            }
            assertTrue(status.isSuccess)
            song = status.data!!
        }
        assertTrue(song.isSuccess)
        // The second insert carries the finished status, and the row read back by id must report
        // ready.
        RalneRixDatabase.instance.recordDao().insert(song)
        assertTrue(RalneRixDatabase.instance.recordDao().getById(song.id)!!.isReady())

        // fetchRaw is called directly, not through withCatching. A failure here throws and fails
        // the test instead of becoming a response.
        val fetched = ApiServices.serverApi.fetchRaw(song.audioUrl()).bytes()
        assertArrayEquals(audio, fetched)
    }

    @Test
    fun refusedAnswerBecomesFailedResponse() = runBlocking {
        val response = withCatching { ApiServices.serverApi.redeemOfferCode("NOT-A-CODE", "singupcn") }
        assertFalse(response.isSuccess)
        // isNetworkError being false separates an answer the server refused from a connection that
        // failed.
        assertFalse(response.isNetworkError)
        assertEquals("invalid offer code", response.msg)
    }

    @Test
    fun networkErrorBecomesNetworkFailure() = runBlocking {
        // With the server stopped, the connection is refused. That surfaces as an IOException,
        // which withCatching reports as a network error carrying the exception.
        server.stop()
        val response = withCatching { ApiServices.serverApi.getTrainId() }
        assertFalse(response.isSuccess)
        assertTrue(response.isNetworkError)
        assertTrue(response.error is IOException)
    }
}
