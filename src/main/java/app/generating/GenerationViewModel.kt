/*
 * Holds the song record shown on the generation screen and turns a record into a shareable MP4 of
 * its cover card set to its audio. A record is loaded by file name from the Room database into the
 * record LiveData, and exports start from that record or from one passed in. An export first makes
 * sure the record's audio sits as an m4a file in the app's share directory, downloading it when
 * absent. It then renders a still image, builds a one-frame-per-second AVC track as long as the
 * audio and submits it as an ExportTask to the muxer helper's executor. A loading dialog shows
 * progress, with the download taking the first half and the export the second, and it is dismissed
 * on error or completion.
 */
package app.generating

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralnerix.api.ApiServices
import app.ralnerix.api.DownloadResult
import app.ralnerix.api.toDownloadFlow
import app.core.BaseApplication
import app.dialog.LoadingDialog
import app.media.MuxerOutput
import app.media.VideoTrack
import app.download.DownloadListener
import app.transcoder.ExportProgressListener
import app.transcoder.ExportTask
import app.transcoder.ExportTrack
import app.transcoder.TrackMuxerHelper
import app.transcoder.codec.AudioEffect
import app.transcoder.codec.VideoEffect
import app.transcoder.filter.TransformParams
import app.transcoder.format.FormatDefaults
import app.transcoder.frame.ImageFrameSource
import media.frame.FrameSequence
import app.ui.launchInViewModelScope
import app.ui.toPxInt
import app.util.AppConfig
import app.util.CallbackDownloadListener
import app.util.ExportEndCallback
import app.util.ForwardingDownloadListener
import app.util.MediaUtils
import app.util.VideoConfig
import app.util.setValueIfChanged
import app.util.withOssResize
import com.bumptech.glide.Glide
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

class GenerationViewModel : ViewModel() {

    /**
     * Set by refreshRecord; exportCurrent does nothing while it is null.
     */
    val record = MutableLiveData<SongEntity?>()
    val progress = MutableLiveData(0)

    /**
     * Loads the record whose fileName matches id, the same key the check below compares. A null
     * id, or an id equal to the current record's fileName, returns without a database query, so
     * repeat calls for the same song cost nothing. The query runs in a coroutine started by
     * launchInViewModelScope.
     */
    fun refreshRecord(id: String?) {
        id ?: return
        val current = record.value
        if (current?.fileName == id) return
        launchInViewModelScope(this) {
            val dao = RalneRixDatabase.database.recordDao()
            val record = dao.getById(id)
            this@GenerationViewModel.record.setValueIfChanged(record)
        }
    }

    fun exportCurrent(context: Context, onSuccess: (File) -> Unit) {
        val current = record.value ?: return
        exportRecord(context, current, onSuccess)
    }

    fun exportRecord(
        context: Context, record: SongEntity, onSuccess: (File) -> Unit
    ) {
        val audioUrl = record.audioUrl()
        // The record's fileName names both the cached audio (.m4a) and the finished video (.mp4)
        // in the share directory, so an earlier download of the same song is reused by the
        // existence check below.
        val cacheDir = record.fileName
        val shareDir = context.getExternalFilesDir("share")
        val videoFile = File(shareDir, "${cacheDir}.mp4")
        val m4aFile = File(shareDir, "${cacheDir}.m4a")
        val dialog = LoadingDialog(context)
        with(dialog) {
            setMessage(R.string.exporting)
        }
        // Reports the export half: onStart shows 50%, and a progress of p becomes 50 + p*100/2, so
        // 0.4 shows 70%. It is handed to exportVideo, which wraps it for the export task.
        val downloadListener = CallbackDownloadListener(onStart = {
            dialog.setMessage("${50}%")
        }, onProgress = {
            val value = (it * 100 / 2).toInt()
            dialog.setMessage("${50 + value}%")
        }, onError = {
            dialog.dismiss()
        }, onSuccess = {
            // A failed mux leaves no video, and nothing is saved or shared then.
            if (videoFile.exists()) onSuccess(videoFile)
            dialog.dismiss()
        })
        // Audio already cached: skip the download and go straight to the export. The coroutine
        // starts on Main so the dialog can be shown, then moves to IO because exportVideo blocks
        // on the cover load and file access. Any exception dismisses the dialog through the
        // handler.
        if (m4aFile.exists()) {
            viewModelScope.launch(CoroutineExceptionHandler { _, _ -> dialog.dismiss() } + Dispatchers.Main) {
                dialog.show()
                withContext(Dispatchers.IO) {
                    exportVideo(
                        context = context,
                        m4aFile = m4aFile,
                        videoFile = videoFile,
                        record = record,
                        downloadListener = downloadListener
                    )
                }
            }
            return
        }
        // Shown on the caller's thread before the IO coroutine starts, because inside the
        // coroutine the dialog is only touched within withContext(Main).
        dialog.show()
        viewModelScope.launch(CoroutineExceptionHandler { _, _ -> dialog.dismiss() } + Dispatchers.IO) {
            // Streams the raw audio into m4aFile. Collection runs on IO, so each dialog update
            // switches to Main.
            ApiServices.serverApi.fetchRaw(audioUrl)
                .toDownloadFlow(m4aFile).collect { downloadResult ->
                    when (downloadResult) {
                        is DownloadResult.Error -> {
                            withContext(Dispatchers.Main) {
                                dialog.dismiss()
                            }
                        }

                        is DownloadResult.Loading -> {
                            withContext(Dispatchers.Main) {
                                // Download fills the first half of the progress
                                dialog.setMessage("${downloadResult.progress / 2}%")
                            }
                        }

                        // Runs the export on the same IO coroutine once the file is written. The
                        // dialog stays open, and the export listener takes over the percentage.
                        DownloadResult.Success -> {
                            exportVideo(
                                context = context,
                                m4aFile = m4aFile,
                                videoFile = videoFile,
                                record = record,
                                downloadListener = downloadListener
                            )
                        }
                    }
                }
        }
    }

    var isDownloading = false

    /**
     * Blocking and meant for a background thread: the cover load waits on Glide and the audio file
     * is read directly.
     */
    private fun exportVideo(
        context: Context,
        m4aFile: File,
        videoFile: File,
        record: SongEntity,
        downloadListener: DownloadListener
    ) {
        val cover = record.coverUrl
        val singerName = record.singerName
        val songName = record.songName
        val width = 360.toPxInt()
        val height = 800.toPxInt()
        val background = cover?.withOssResize()
        // submit().get() blocks until the image is decoded, which is why both callers run this on
        // Dispatchers.IO.
        val bitmap = Glide.with(context).asBitmap().load(background).submit().get()
        // In the prod environment the cover, singer name and song name are drawn into a card view.
        // Otherwise the plain cover bitmap becomes the frame.
        val newBitmap = if (AppConfig.isProdEnv) {
            // Render the cover card off-screen into a bitmap
            val view = GeneratingLayout(context).apply {
                coverImage.setImageBitmap(bitmap)
                headlineView.text = singerName
                subtitleView.text = songName
            }
            // Width is fixed at the card width, while height may fit the content up to the card
            // height. Layout must follow measure: view.width and view.height stay 0 until it runs,
            // and createBitmap rejects a zero size.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            Bitmap.createBitmap(
                view.width, view.height, Bitmap.Config.ARGB_8888
            ).also { b -> view.draw(Canvas(b)) }
        } else bitmap

        val applicationContext = BaseApplication.instance
        val cut = 1

        val audioUri = m4aFile.toUri()
        val audio = applicationContext
        val extractor = MediaMetadataRetriever()
        var totalSeconds = 0L
        try {
            // METADATA_KEY_DURATION gives milliseconds. An unreadable file or a missing key leaves
            // the value at 0, and the export goes on with that. The retriever is released in every
            // case.
            extractor.setDataSource(audio, audioUri)
            totalSeconds =
                extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    ?: 0L
        } catch (ignored: Exception) {
        } finally {
            extractor.release()
        }
        // Milliseconds to microseconds: a 95_000 ms song gives 95_000_000.
        val audioDurationUs: Long = totalSeconds * 1000

        val muxer = TrackMuxerHelper(applicationContext)
        val cacheDir = applicationContext.cacheDir
        // The encoder writes to a temporary file named by the current time in the cache dir. This
        // file and videoFile are both handed to ExportEndCallback below.
        val tmpFile = File(cacheDir, "${System.currentTimeMillis()}.mp4")
        val output = MuxerOutput(tmpFile.path, 1, 0, 0)

        val string: String = MediaFormat.MIMETYPE_VIDEO_AVC
        val config = VideoConfig(0, string)
        // Whole seconds divided by 5: 95_000_000 gives 95 s and then 19, which is capped to 5
        // below. A 12 s song gives 2, and anything under 5 s gives 0.
        val picWaitTime = audioDurationUs / 1_000_000 / 5
        // Encoders need even dimensions
        val w1 = newBitmap.width
        // An odd size drops one pixel, so 1081 becomes 1080 and 1080 stays.
        val w = if (w1 % 2 == 0) w1 else w1 - 1
        val h1 = newBitmap.height
        val h = if (h1 % 2 == 0) h1 else h1 - 1
        val iFrameInterval = picWaitTime.toInt()
        with(config) {
            this.width = w
            this.height = h
            // One frame per second is enough because the picture never changes. Bitrate is 5 Mbps
            // and the duration matches the audio.
            this.frameRate = 1
            this.bitrate = 5000000
            this.iFrameInterval = minOf(iFrameInterval, 5)
            this.durationUs = audioDurationUs
        }
        val videoFormat = VideoTrack(MediaUtils.buildVideoFormat(config))
        val zoom = PointF(1f, 1f)
        val pan = PointF(0.5f, 0.5f)
        val transformParams = TransformParams(zoom, pan, 0f)
        // The single bitmap is the only frame source, so every frame of the video shows the same
        // picture.
        val frameSequence = FrameSequence(
            listOf(ImageFrameSource(newBitmap, transformParams))
        )
        val allTrackList = mutableListOf<ExportTrack>()
        // The only track. Giving it a non-null format here makes the second loop below leave it as
        // it is.
        val item2 = ExportTrack.ExportTrackBuilder(videoFormat, 0, output)
            .apply {
                index = 0
                format = MediaUtils.buildVideoFormat(config)
                effect = VideoEffect(cut)
                timeline = AudioEffect()
                filter = frameSequence
            }.build()
        allTrackList.add(item2)
        val id = UUID.randomUUID().toString()
        // Receives the muxer, the temporary video, the cached audio and the final file. It is
        // chained after the UI listener through ForwardingDownloadListener.
        val end =
            ExportEndCallback(muxer, tmpFile, m4aFile, videoFile, MediaUtils)
        val listener =
            ForwardingDownloadListener(downloadListener, end)
        // Tasks are keyed by id in futureMap, and a repeated id fails with
        // IllegalArgumentException. A random UUID makes such a repeat practically impossible.
        require(muxer.futureMap.containsKey(id).not()) { "Request with id $id already exists" }

        // The first video track's MIME type decides the target audio codec
        var terminalMime: String? = null
        // Each track's explicit format is checked before its source format, and the loop stops at
        // the first video MIME. If no track carries one, terminalMime stays null.
        for (track in allTrackList) {
            val originalFormat = track.track.format
            val mimeType: String?
            val trackFormat = track.format
            if (trackFormat != null && trackFormat.containsKey(MediaFormat.KEY_MIME) && trackFormat.getString(
                    MediaFormat.KEY_MIME
                )!!.startsWith("video")
            ) {
                mimeType = trackFormat.getString(MediaFormat.KEY_MIME)
                terminalMime = mimeType
                break
            } else if (originalFormat.containsKey(MediaFormat.KEY_MIME) && originalFormat.getString(
                    MediaFormat.KEY_MIME
                )!!.startsWith("video")
            ) {
                mimeType = originalFormat.getString(MediaFormat.KEY_MIME)
                terminalMime = mimeType
                break
            }
        }

        // Fills in output formats only for tracks that have none yet and need work, meaning those
        // with an active filter or those needsReencode flags for the target MIME. Skipped tracks
        // keep their null format.
        for (i in allTrackList.indices) {
            val track = allTrackList[i]
            if (track.format != null) {
                continue
            }
            val filter = track.filter
            val trackIndex = track.index
            val originalTrack = track.track
            if ((filter == null || !filter.isActive) && !TrackMuxerHelper.needsReencode(
                    originalTrack, trackIndex, terminalMime
                )
            ) {
                continue
            }

            val originalFormat = originalTrack.format
            val mime =
                if (originalFormat.containsKey(MediaFormat.KEY_MIME)) originalFormat.getString(
                    MediaFormat.KEY_MIME
                ) else null
            var outputFormat: MediaFormat? = null
            if (mime != null) {
                // The output keeps the source MIME, width and height. Only the bitrate, key-frame
                // interval and frame rate are chosen here.
                if (mime.startsWith("video")) {
                    val width = originalFormat.getInteger(MediaFormat.KEY_WIDTH)
                    val height = originalFormat.getInteger(MediaFormat.KEY_HEIGHT)
                    val format =
                        MediaFormat.createVideoFormat(mime, width, height)
                    val source = originalTrack.format
                    // Without a source bitrate, estimate one from duration and pixel count
                    var bitrate: Int
                    if (source.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrate = source.getInteger(MediaFormat.KEY_BIT_RATE)
                    } else {
                        // With no duration the value is negative, so the bitrate becomes -1 below.
                        val durationSec = if (source.containsKey(MediaFormat.KEY_DURATION)) {
                            source.getLong(MediaFormat.KEY_DURATION) / 1E6f
                        } else {
                            -1L / 1000f
                        }
                        if (durationSec <= 0f) {
                            bitrate = -1
                        } else {
                            // size starts at -1 and is then scaled by this track's
                            // pixels-over-time against the source's total before being turned into
                            // bits per second.
                            var size = -1f
                            val sourceFormat = originalTrack.format
                            var totalPixels = 0f
                            if (sourceFormat.containsKey(MediaFormat.KEY_MIME)) {
                                if (sourceFormat.containsKey(MediaFormat.KEY_BIT_RATE) && sourceFormat.containsKey(
                                        MediaFormat.KEY_DURATION
                                    )
                                ) {
                                    val trackBitrate = sourceFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                                    size -= sourceFormat.getLong(MediaFormat.KEY_DURATION) / 1E6f * trackBitrate / 8f
                                } else if (sourceFormat.getString(MediaFormat.KEY_MIME)!!.startsWith("video")) {
                                    val seconds = if (sourceFormat.containsKey(MediaFormat.KEY_DURATION)) {
                                        sourceFormat.getLong(MediaFormat.KEY_DURATION) / 1E6f
                                    } else {
                                        size / 1000f
                                    }
                                    if (seconds > 0f) {
                                        val trackWidth = sourceFormat.getInteger(MediaFormat.KEY_WIDTH)
                                        totalPixels =
                                            sourceFormat.getInteger(MediaFormat.KEY_HEIGHT) * trackWidth * seconds + 0f
                                    }
                                }
                            }
                            val sourceWidth = source.getInteger(MediaFormat.KEY_WIDTH)
                            val trackPixels = source.getInteger(MediaFormat.KEY_HEIGHT) * sourceWidth * durationSec
                            if (totalPixels > 0f) {
                                size = size * trackPixels / totalPixels
                            }
                            bitrate = (size * 8f / durationSec).toInt()
                        }
                    }
                    // Any result at or below zero, including the -1 above, falls back to 10 Mbps.
                    if (bitrate <= 0) bitrate = 10000000
                    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                    // The key-frame interval defaults to 5 s and the frame rate to 30 when the
                    // source lacks them.
                    format.setInteger(
                        MediaFormat.KEY_I_FRAME_INTERVAL,
                        if (originalFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) originalFormat.getInteger(
                            MediaFormat.KEY_I_FRAME_INTERVAL
                        ) else 5
                    )
                    format.setInteger(
                        MediaFormat.KEY_FRAME_RATE,
                        FormatDefaults.findNumber(originalFormat, MediaFormat.KEY_FRAME_RATE)?.toInt() ?: 30
                    )
                    outputFormat = format
                } else if (mime.startsWith("audio")) {
                    var audioMime: String? = mime
                    // When re-encoding, the audio codec follows the video codec: AVC or HEVC pairs
                    // with AAC (audio/mp4a-latm), VP8 or VP9 with Opus, and any other video MIME
                    // yields null.
                    if (TrackMuxerHelper.needsReencode(
                            originalTrack, trackIndex, terminalMime
                        )
                    ) {
                        audioMime = when (terminalMime!!) {
                            "video/avc", "video/hevc" -> "audio/mp4a-latm"
                            "video/x-vnd.on2.vp8", "video/x-vnd.on2.vp9" -> "audio/opus"
                            else -> null
                        }
                    }
                    // Sample rate and channel count are copied from the source. The bitrate
                    // defaults to 256 kbps, and the duration is copied when present.
                    val sampleRate = originalFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    val channelCount = originalFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    val audioFormat =
                        MediaFormat.createAudioFormat(audioMime, sampleRate, channelCount)
                    audioFormat.setInteger(
                        MediaFormat.KEY_BIT_RATE,
                        if (originalFormat.containsKey(MediaFormat.KEY_BIT_RATE)) originalFormat.getInteger(
                            MediaFormat.KEY_BIT_RATE
                        ) else 256_000
                    )
                    if (originalFormat.containsKey(MediaFormat.KEY_DURATION)) audioFormat.setLong(
                        MediaFormat.KEY_DURATION,
                        originalFormat.getLong(MediaFormat.KEY_DURATION)
                    )
                    outputFormat = audioFormat
                }
            }
            // Rebuilt with the chosen format, keeping the frame index, effect, timeline and
            // filter. A track whose MIME is missing, or is neither video nor audio, gets a null
            // format.
            allTrackList[i] = ExportTrack.ExportTrackBuilder(originalTrack, trackIndex, track.encoder)
                .apply {
                    this.index = track.frameIndex
                    this.effect = track.effect
                    this.timeline = track.timeline
                    this.format = outputFormat
                    this.filter = filter
                }.build()
        }
        val mainHandler = muxer.looper
        // Gets the shared futureMap, the forwarding listener and the muxer's looper.
        val progressListener = ExportProgressListener(muxer.futureMap, listener, mainHandler)
        val task = ExportTask(id, allTrackList, 100, progressListener)
        // The Future is stored under id in the same futureMap that the progress listener was
        // given, so the listener can look the task up by that key.
        muxer.futureMap[id] = muxer.executorService.submit(task)
    }

    // The names the result screen and the row actions use.

    /** Cleared by the save and share buttons before each export. */
    var canceled = false

    /**
     * The same LiveData as record under another name. The functions below likewise delegate
     * without changes.
     */
    val songLiveData get() = record

    fun loadGeneration(id: String?) = refreshRecord(id)

    fun export(context: Context, onSuccess: (File) -> Unit) = exportCurrent(context, onSuccess)

    /**
     * A public three-argument overload, chosen over the private five-argument exportVideo by its
     * signature.
     */
    fun exportVideo(context: Context, record: SongEntity, onSuccess: (File) -> Unit) =
        exportRecord(context, record, onSuccess)
}
