/*
 * Acts as an ActivityResultCallback whose behaviour is fixed by the type number passed in with the
 * MainActivity it works on. Types 0 to 4 forward the result to MainActivity and its
 * coverViewModel. Some of these types act only on RESULT_OK, while others act whatever the result
 * code is. Any other type treats the result as a picked media URI. It probes the URI's tracks with
 * MediaExtractor, then routes audio to a copy in the cache directory and video to
 * handlePickedVideo behind a loading dialog.
 */
package app.ui.main

import android.app.Activity
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics as EventReporter
import app.core.BaseApplication
import app.core.UiProvider
import app.dialog.LoadingDialog
import app.dialog.showDialog
import app.dialog.showOnce
import app.ui.launchInActivity
import app.ui.launchWithDialog
import app.util.AppConfig
import app.util.getFileName
import app.util.setContentLayout
import app.util.setValueIfChanged
import com.cydetro.ralnerix.R
import com.cydetro.singwake.custom.ZenvoNixActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.ralnerix.ui.main.handlePickedVideo
import com.cydetro.ralnerix.ui.main.launchZenvoNix
import com.cydetro.common.showToastL
import java.io.File
import java.io.FileOutputStream

/**
 * type is read on every result and cannot change after construction, so one instance always takes
 * the same branch.
 */
class ActivityResultHandler(
    private val coordinate: MainActivity,
    private val type: Int
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (type) {
            0 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // On success both generate calls run, URL first and then file; a cancelled
                    // result does nothing.
                    coordinate.coverViewModel.generateByUrl()
                    coordinate.coverViewModel.generateByFile()
                }
            }

            1 -> {
                // Runs for every result code: the root view is rebuilt and set as content before
                // either branch below.
                val rootView = UiProvider.getWrapper().createRootView(coordinate)
                coordinate.setContentLayout(rootView)
                // In prod the dialog and the VIP splash are shown; anywhere else ZenvoNixActivity
                // is started through trimLauncher instead.
                if (AppConfig.isProdEnv) {
                    coordinate.showDialog()
                    coordinate.showVipSplash(false)
                } else {
                    Intent(coordinate, ZenvoNixActivity::class.java)
                        .apply { coordinate.trimLauncher.launch(this) }
                }
            }

            2 -> {
                // Shown and logged whatever the result code is.
                coordinate.showDialog()
                EventReporter.logEvent("login")
            }

            3 -> {
                // showOnce is called before the result check, so it also runs on cancel; only
                // RESULT_OK moves progress to 2.
                coordinate.showOnce("rate_entry_play")
                if (result.resultCode == Activity.RESULT_OK) {
                    coordinate.coverViewModel.progress.setValueIfChanged(2)
                }
            }

            4 -> {
                // Unlike type 3, nothing at all happens here unless the result is RESULT_OK.
                if (result.resultCode == Activity.RESULT_OK) {
                    coordinate.showOnce("rate_entry_play")
                    // launchZenvoNix runs in a coroutine tied to the activity.
                    coordinate.launchInActivity {
                        coordinate.launchZenvoNix()
                    }
                }
            }

            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    // A missing intent or URI ends handling silently, with no toast.
                    val uri = result.data?.data
                    if (uri != null) {
                        var isAudio = false
                        val extractor = MediaExtractor()
                        try {
                            extractor.setDataSource(coordinate, uri, null)
                            // isAudio becomes true on the first track whose MIME type starts with
                            // audio/ or video/, so a video-only file passes too; a setDataSource
                            // failure, or no such track, leaves it false and shows
                            // parse_audio_error.
                            for (i in 0 until extractor.trackCount) {
                                val mimeType =
                                    extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
                                if (mimeType?.startsWith("audio/") == true || mimeType?.startsWith("video/") == true) {
                                    isAudio = true
                                    break
                                }
                            }
                        } catch (_: Exception) {
                            isAudio = false
                        } finally {
                            // Released in finally so the extractor is freed on both success and
                            // failure.
                            extractor.release()
                        }
                        if (!isAudio) {
                            coordinate.showToastL(R.string.parse_audio_error)
                        } else {
                            // The resolver's MIME type, not the track scan, picks the branch; a
                            // null type becomes an empty string, and a type that is neither audio/
                            // nor video/ does nothing even though the scan passed.
                            val mimeExtension = coordinate.contentResolver.getType(uri) ?: ""

                            if (mimeExtension.startsWith("audio/")) {
                                // If getFileName returns null, the file is neither copied nor
                                // passed to selectAudioFile.
                                coordinate.getFileName(uri)?.let { name ->
                                    val initFlag = coordinate.cacheDir.absolutePath
                                    val app = BaseApplication.getInstance()
                                    var outputFile: File? = null
                                    app.contentResolver.openInputStream(uri)?.use { input ->
                                        if (initFlag != null) {
                                            val file = File(initFlag)
                                            if (!file.exists()) {
                                                file.mkdirs()
                                            }
                                        }
                                        val baseDir = File(initFlag ?: app.cacheDir.absolutePath)
                                        // Only the last path segment of name is kept, so a name
                                        // like a/b.mp3 is written as b.mp3 directly in the cache
                                        // directory.
                                        val target = File(
                                            baseDir,
                                            File(name).name
                                        )
                                        // The copy happens only when the canonical target sits
                                        // directly in baseDir; otherwise outputFile stays null.
                                        if (target.canonicalFile.parentFile == baseDir.canonicalFile) {
                                            outputFile = target
                                            FileOutputStream(target).use {
                                                input.copyTo(it)
                                            }
                                        }
                                    }
                                    // Also called when the stream could not be opened or the
                                    // directory check failed, in which case it receives null.
                                    coordinate.coverViewModel.selectAudioFile(coordinate, outputFile)
                                }
                            } else if (mimeExtension.startsWith("video/")) {
                                val loadingDialog = LoadingDialog(coordinate)
                                // launchWithDialog is handed the same dialog instance that
                                // handlePickedVideo receives.
                                coordinate.lifecycleScope.launchWithDialog(loadingDialog) {
                                    coordinate.handlePickedVideo(loadingDialog, uri)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
