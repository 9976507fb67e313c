/*
 * Drives the custom-voice screen through its steps under Robolectric: the sample list, the avatar
 * and name page, and the training call with its credit check, all against the VoiceSession server.
 * Each test either seeds AudioCache with sample files or spends the device's credit over HTTP. It
 * then opens the screen with session.openScreen and taps through it with the VoiceSession helpers.
 * Picker, camera and purchase results are fed back with receiveResult. waitUntil is used wherever
 * a copy, a network reply or a LiveData change lands on another thread. VipManager is global, so
 * it is reset to non-VIP before and after every test.
 */
package app.zenvonix

import app.FreshFileProvider
import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.EditText
import android.widget.ImageView
import app.audio.AudioCache
import app.custom.voice.UiState
import app.payment.VipManager
import app.ui.DeviceInfo
import app.zenvonix.VoiceSession.Companion.dialogContent
import app.zenvonix.VoiceSession.Companion.find
import app.zenvonix.VoiceSession.Companion.idle
import app.zenvonix.VoiceSession.Companion.page
import app.zenvonix.VoiceSession.Companion.rows
import app.zenvonix.VoiceSession.Companion.waitUntil
import app.zenvonix.VoiceSession.Companion.withText
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.ui.purchase.AliPayPurchaseActivity
import com.cydetro.ralnerix.ui.subscription.PayGuideActivity
import com.cydetro.singwake.R
import com.cydetro.singwake.custom.ZenvoNixActivity
import com.google.android.material.imageview.ShapeableImageView
import java.io.File
import java.io.RandomAccessFile
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * The custom-voice screen from the home card on: samples, avatar and name, training, and the
 * training credit, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class CustomVoiceTest {
    /**
     * Built fresh in setUp and closed in tearDown, so each test gets its own server and an emptied
     * voice table.
     */
    private lateinit var session: VoiceSession
    /**
     * A getter, so each use returns the application Robolectric created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        session = VoiceSession()
        // Clears FreshFileProvider before any screen opens, so a previous test leaves nothing
        // behind in it.
        FreshFileProvider.clear()
        VipManager.setVip(false)
    }

    @After
    fun tearDown() {
        VipManager.setVip(false)
        session.close()
    }

    /** A sample already waiting in the cache, as an earlier upload leaves it. */
    private fun sample(name: String, bytes: Int = 12_345): File =
        File(AudioCache.getCacheDir(), name).apply { writeBytes(ByteArray(bytes) { (it % 7).toByte() }) }

    private fun continueToEdit(activity: ZenvoNixActivity) {
        // Continue drops a tap within 240 ms (wall time) of the last one.
        Thread.sleep(300)
        withText(page(activity), activity.getString(R.string.text_continue)).performClick()
        idle()
    }

    /** Picks [image] in the avatar sheet's gallery option. */
    private fun pickFromGallery(activity: ZenvoNixActivity, image: Uri) {
        // The avatar is the only ShapeableImageView on the edit page; tapping it opens the source
        // sheet.
        find<ShapeableImageView>(page(activity)).performClick()
        idle()
        // The gallery option carries the upload_audio text, so it is found by that label in the
        // sheet.
        withText(dialogContent(), activity.getString(R.string.upload_audio)).performClick()
        idle()
        // The launched picker is read from the shadow and answered as if the user had chosen
        // image, with RESULT_OK and the uri as data.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image))
        idle()
    }

    private fun avatarImage(): Uri =
        Uri.fromFile(File(app.filesDir, "face.png").apply { writeBytes(ByteArray(64) { it.toByte() }) })

    /** Uses up the device's one training credit on the stand-in server. */
    private fun spendTheCredit() {
        // Posts a training form with the device imei, a model named "earlier" and a 16-byte audio
        // part, like the app's own upload. Later assertions expect "earlier" to be the only
        // training the server then lists.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("imei", DeviceInfo.imei)
            .addFormDataPart("modelName", "earlier")
            .addFormDataPart("audioFile", "a.wav", ByteArray(16).toRequestBody())
            .build()
        val request = Request.Builder().url(session.server.baseUrl() + "intermusic/api/cover/train").post(body).build()
        // The reply is closed unread; only its effect on the server's credit matters.
        OkHttpClient().newCall(request).execute().close()
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height, where the list shows both rows without scrolling
    fun samplesAreUploadedListedWithDurationAndSizeAndRemoved() {
        // Each sample defaults to 12,345 bytes, which the row shows as 0.01MB; with the 5000 ms
        // duration registered below, the row also shows 00:05.
        val earlier = sample("audio-1.wav")
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, Uri.fromFile(earlier)), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000"
        )
        val activity = session.openScreen()
        waitUntil { rows(activity).size == 1 }
        // The subtitle gets its own wait, so a row that appears before its duration and size are
        // read still passes.
        waitUntil { rows(activity)[0].subtitleView.text.toString() == "00:05 0.01MB" }
        assertEquals("Upload 1", rows(activity)[0].titleView.text.toString())

        withText(page(activity), activity.getString(R.string.btn_upload_files)).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        assertEquals("audio/*", pick.intent.type)
        // 20,000 bytes, so the cached copy can be told apart by length from the 12,345-byte
        // earlier sample.
        val song = File(app.filesDir, "song.wav").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(song)))
        // The chosen file is copied into the cache off the main thread; the two waits cover the
        // copy and then the list refresh.
        waitUntil { AudioCache.listFiles().size == 2 }
        waitUntil { rows(activity).size == 2 }
        val copy = AudioCache.listFiles().single { it != earlier }
        assertTrue(copy.name.startsWith("audio-"))
        assertEquals(20_000L, copy.length())

        // Tapping a row's icon deletes that sample: its file goes, and the list is left with the
        // earlier file only.
        rows(activity).single { it.file == copy }.iconView.performClick()
        waitUntil { rows(activity).size == 1 }
        assertFalse(copy.exists())
        assertEquals(listOf(earlier), AudioCache.listFiles())
    }

    @Test
    fun filesOver45MbAreRefused() {
        // Registers BigAudioProvider under the authority test.big, so the picked content uri
        // reports 45,000,001 bytes, one byte past 45,000,000.
        Robolectric.setupContentProvider(BigAudioProvider::class.java, "test.big")
        val activity = session.openScreen()
        withText(page(activity), activity.getString(R.string.btn_upload_files)).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.big/big.wav")))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The message takes the limit, the size and the limit again. 45,000,001 / 1,000,000 gives
        // the 45.00MB shown.
        assertEquals(activity.getString(R.string.custom_voice_file_over_size, "45MB", "45.00MB", "45MB"), ShadowToast.getTextOfLatestToast())
        // A refused file is never copied, so the cache stays empty.
        assertTrue(AudioCache.listFiles().isEmpty())

        // Samples already cached count together when continuing: 30 MB + 20 MB is over the limit.
        RandomAccessFile(File(AudioCache.getCacheDir(), "audio-1.wav"), "rw").use { it.setLength(30_000_000) }
        RandomAccessFile(File(AudioCache.getCacheDir(), "record-2.wav"), "rw").use { it.setLength(20_000_000) }
        // The files were grown straight on disk, so refreshSize recounts the cache total before
        // continue checks it: 50,000,000 bytes here.
        activity.pickerView.value.refreshSize()
        continueToEdit(activity)
        assertEquals(activity.getString(R.string.check_upload_file_size_tips, "45MB"), ShadowToast.getTextOfLatestToast())
        // Refused at continue, the screen stays on the upload panel.
        assertTrue(page(activity) is UploadPanelView)
    }

    @Test
    fun anAvatarComesFromTheGalleryOrTheCameraAndANameIsTyped() {
        // One cached sample is enough for continue to reach the edit page.
        sample("record-1.wav")
        val activity = session.openScreen()
        continueToEdit(activity)
        val continueButton = withText(page(activity), activity.getString(R.string.hint_continue))
        val name = find<EditText>(page(activity))
        // Without an avatar neither the name nor continue can be used.
        assertFalse(continueButton.isEnabled)
        assertFalse(name.isEnabled)

        pickFromGallery(activity, avatarImage())
        assertTrue(continueButton.isEnabled)
        assertTrue(name.isEnabled)
        // A picked avatar fills its frame by cropping.
        assertEquals(ImageView.ScaleType.CENTER_CROP, find<ShapeableImageView>(page(activity)).scaleType)
        name.setText("Studio voice")

        // Back to the samples and on again: a fresh page, this time with a photo from the camera.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        continueToEdit(activity)
        // The new edit page starts without an avatar, so continue is disabled again.
        assertFalse(withText(page(activity), activity.getString(R.string.hint_continue)).isEnabled)
        // Granting the camera permission first lets the camera option launch capture straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        find<ShapeableImageView>(page(activity)).performClick()
        idle()
        withText(dialogContent(), activity.getString(R.string.camera_title)).performClick()
        idle()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        @Suppress("DEPRECATION")
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo is written to a content uri under the app's file provider authority, at
        // camera/camera.png.
        assertEquals("com.cydetro.ralnerix.fileprovider", output.authority)
        assertTrue(output.path!!.endsWith("camera/camera.png"))
        // The result has no data Intent, so the avatar can only come from the EXTRA_OUTPUT uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(withText(page(activity), activity.getString(R.string.hint_continue)).isEnabled)
        assertEquals(ImageView.ScaleType.CENTER_CROP, find<ShapeableImageView>(page(activity)).scaleType)
    }

    @Test
    fun withACreditTheSamplesNameAndAvatarAreTrainedAndTheVoiceIsStored() {
        sample("audio-1.wav")
        // Two samples, the second 30,000 bytes; both go into the training and are then removed
        // from the cache.
        sample("record-2.wav", 30_000)
        val activity = session.openScreen()
        // Waits until the screen has read a balance of 1 from the server before stepping through.
        waitUntil { activity.viewModel.balance == 1 }
        continueToEdit(activity)
        pickFromGallery(activity, avatarImage())
        find<EditText>(page(activity)).setText("Studio voice")

        withText(page(activity), activity.getString(R.string.hint_continue)).performClick()
        // The training is sent over the network, and the state reaches UPLOADED after the server
        // answers.
        waitUntil { activity.viewModel.uiState.value == UiState.UPLOADED }
        // Confirming the success dialog sets RESULT_OK and finishes the screen.
        withText(dialogContent(), activity.getString(R.string.ok)).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertTrue(AudioCache.listFiles().isEmpty())

        // The voice is stored locally with the name typed, status GENERATING and an avatar url
        // under /media/. Its trainId is the only one the server lists.
        val stored = RalneRixDatabase.instance.voiceTrainDao().getAll().single()
        assertEquals("Studio voice", stored.modelName)
        assertEquals("GENERATING", stored.processStatus)
        assertTrue(stored.avatarUrl!!.contains("/media/"))
        assertEquals(listOf(stored.trainId), session.serverTrainings().map { it.trainId })
    }

    @Test
    fun withoutACreditAVipBuysOneAndOthersGetThePayGuide() {
        // The device has no training credit left after this call.
        spendTheCredit()
        sample("audio-1.wav")
        val activity = session.openScreen()
        continueToEdit(activity)
        pickFromGallery(activity, avatarImage())
        val next = withText(page(activity), activity.getString(R.string.hint_continue))

        next.performClick()
        idle()
        val guide = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PayGuideActivity::class.java.name, guide.component!!.className)
        // With no credit and no VIP, continue opens the pay guide with config name ZenvoNix.
        assertEquals("ZenvoNix", guide.getStringExtra("config_name"))

        VipManager.setVip(true)
        Thread.sleep(300) // the debounce drops a second click within 240 ms of wall time
        next.performClick()
        idle()
        val purchase = shadowOf(activity).nextStartedActivityForResult.intent
        // Once VIP, the same button opens the purchase screen instead of the pay guide.
        assertEquals(AliPayPurchaseActivity::class.java.name, purchase.component!!.className)
        // The stand-in cashier pays nothing: the purchase screen comes back unpaid and nothing trains.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_CANCELED, null)
        idle()
        // A cancelled purchase returns the state to DEFAULT, and the server still lists only the
        // earlier training.
        assertEquals(UiState.DEFAULT, activity.viewModel.uiState.value)
        assertEquals(listOf("earlier"), session.serverTrainings().map { it.modelName })
    }

    @Test
    fun aPaidReturnStillTrainsOnlyWithABalanceOnTheServer() {
        spendTheCredit()
        sample("audio-1.wav")
        // VIP is set before opening, so the first continue goes straight to the purchase screen.
        VipManager.setVip(true)
        val activity = session.openScreen()
        continueToEdit(activity)
        pickFromGallery(activity, avatarImage())
        withText(page(activity), activity.getString(R.string.hint_continue)).performClick()
        idle()
        val states = mutableListOf<UiState>()
        // observeForever delivers the current DEFAULT value at once and then every change after
        // the paid return.
        activity.viewModel.uiState.observeForever { states += it }

        val purchase = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, null)
        // The paid return starts an upload, but the server still reports no balance, so the state
        // falls back to DEFAULT and nothing new is trained.
        waitUntil { states.size >= 3 }
        assertEquals(listOf(UiState.DEFAULT, UiState.UPLOADING, UiState.DEFAULT), states)
        assertEquals(0, activity.viewModel.balance)
        assertEquals(listOf("earlier"), session.serverTrainings().map { it.modelName })
    }

    /** An audio file whose provider reports 45,000,001 bytes. */
    class BigAudioProvider : ContentProvider() {
        override fun onCreate() = true

        /**
         * Returns one row with SIZE 45,000,001 and a display name, whatever projection or
         * selection is asked for.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(45_000_001L, "big.wav")) }

        override fun getType(uri: Uri) = "audio/wav"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
