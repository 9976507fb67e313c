/*
 * Each output file goes through save, which inserts a MediaStore row and hands a stream to a
 * writer lambda. For index 0, that lambda copies one stem or runs decode then encode. For the mix,
 * every stem is decoded into a whole-song Pcm in memory before mix and encode run. WAV output is
 * written straight to the stream. AAC is encoded into a temporary cache file first and then copied
 * over. Any failure is thrown to the caller.
 */
package app.play

import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Saves a separated song's stems, or their mix, to the Music folder as WAV or M4A (AAC).
 * A stem already in the chosen format is copied as it is. Otherwise the audio is decoded to 16-bit
 * PCM (read directly from a PCM WAV, else with MediaCodec), mixed by summing the samples, and
 * written as WAV or encoded to AAC with MediaCodec and MediaMuxer.
 */
object StemExporter {
    const val WAV = "wav"
    const val M4A = "m4a"

    /** The formats the export sheet offers. */
    val formats = listOf(WAV, M4A)

    /**
     * Each dequeue of a codec buffer waits at most 10 ms before the loop goes round again.
     */
    private const val TIMEOUT_US = 10_000L

    /** 16-bit interleaved samples. */
    class Pcm(val sampleRate: Int, val channels: Int, val samples: ShortArray)

    /** Index 0 saves each stem as "title-stem.format", index 1 the mix as "title.format". */
    fun export(context: Context, title: String, stems: List<File>, index: Int, format: String): List<Uri> =
        if (index == 0) {
            /**
             * A title of Song, the stem vocals.wav and the format m4a give the name
             * Song-vocals.m4a. Every index other than 0 takes the mix branch.
             */
            stems.map { stem ->
                save(context, "$title-${stem.nameWithoutExtension}.$format", format) { out ->
                    if (stem.extension.equals(format, ignoreCase = true)) {
                        // The extension is matched without case, so vocals.WAV is copied byte for
                        // byte for wav.
                        stem.inputStream().use { it.copyTo(out) }
                    } else {
                        encode(context, decode(stem), format, out)
                    }
                }
            }
        } else {
            // All stems are decoded before mixing, so peak memory holds every stem's samples
            // together.
            listOf(save(context, "$title.$format", format) { out -> encode(context, mix(stems.map(::decode)), format, out) })
        }

    /** Sums the stems sample by sample, clipped to 16 bits; the stems share one rate and layout. */
    fun mix(tracks: List<Pcm>): Pcm {
        // An empty list throws here; the mix takes its rate and channel count from the first
        // track.
        val first = tracks.first()
        val samples = ShortArray(tracks.maxOf { it.samples.size })
        for (i in samples.indices) {
            // The sum is kept as an Int so it cannot overflow before clipping: 30000 plus 10000 is
            // 40000, which is written as 32767.
            var sum = 0
            for (track in tracks) {
                // A shorter track adds nothing past its end, so the mix lasts as long as the
                // longest stem.
                if (i < track.samples.size) sum += track.samples[i]
            }
            samples[i] = sum.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
        return Pcm(first.sampleRate, first.channels, samples)
    }

    /**
     * A 16-bit PCM WAV is read directly; any other file, or a WAV that fails those checks, goes to
     * MediaCodec.
     */
    fun decode(file: File): Pcm = readWav(file) ?: decodeWithCodec(file)

    /** The samples of a 16-bit PCM WAV file, or null for any other file. */
    fun readWav(file: File): Pcm? {
        val bytes = file.readBytes()
        // The first 12 bytes are "RIFF", the RIFF size and "WAVE"; the chunks start after them.
        if (bytes.size < 12 || String(bytes, 0, 4) != "RIFF" || String(bytes, 8, 4) != "WAVE") return null
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var sampleRate = 0
        var channels = 0
        var pcm16 = false
        var offset = 12
        while (offset + 8 <= bytes.size) {
            val id = String(bytes, offset, 4)
            val size = buffer.getInt(offset + 4)
            val body = offset + 8
            if (id == "fmt ") {
                // The fmt body holds the format tag at 0 (1 is PCM), channels at 2, sample rate at
                // 4 and bits per sample at 14.
                pcm16 = buffer.getShort(body).toInt() == 1 && buffer.getShort(body + 14).toInt() == 16
                channels = buffer.getShort(body + 2).toInt()
                sampleRate = buffer.getInt(body + 4)
            } else if (id == "data") {
                // A data chunk seen before any fmt chunk also returns null here, sending the file
                // to the codec path.
                if (!pcm16) return null
                // A truncated file yields only the bytes present, and the division drops an odd
                // trailing byte.
                val end = minOf(body + size, bytes.size)
                val samples = ShortArray((end - body) / 2)
                buffer.position(body)
                buffer.asShortBuffer().get(samples)
                return Pcm(sampleRate, channels, samples)
            }
            // Chunks are padded to an even length.
            offset = body + size + (size and 1)
        }
        return null
    }

    fun writeWav(out: OutputStream, pcm: Pcm) {
        val dataSize = pcm.samples.size * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8: the 44-byte header minus 8, plus the data.
        header.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(pcm.channels.toShort())
        // The byte rate is rate × channels × 2, e.g. 44100 Hz stereo gives 176400. The block align
        // below is 4 for stereo.
        header.putInt(pcm.sampleRate).putInt(pcm.sampleRate * pcm.channels * 2)
        header.putShort((pcm.channels * 2).toShort()).putShort(16)
        header.put("data".toByteArray()).putInt(dataSize)
        out.write(header.array())
        val data = ByteBuffer.allocate(dataSize).order(ByteOrder.LITTLE_ENDIAN)
        data.asShortBuffer().put(pcm.samples)
        out.write(data.array())
    }

    private fun encode(context: Context, pcm: Pcm, format: String, out: OutputStream) {
        if (format == WAV) {
            writeWav(out, pcm)
        } else {
            // MediaMuxer writes to a file path, not a stream, so the AAC goes through a cache
            // file. The finally block deletes that file even when encoding throws.
            val file = File.createTempFile("export", ".$M4A", context.cacheDir)
            try {
                encodeAac(pcm, file)
                file.inputStream().use { it.copyTo(out) }
            } finally {
                file.delete()
            }
        }
    }

    /** Decodes the first audio track of [file] to 16-bit PCM. */
    private fun decodeWithCodec(file: File): Pcm {
        val extractor = MediaExtractor()
        // A file the extractor cannot read, or one without audio, releases it before the error
        // goes on.
        val track = try {
            extractor.setDataSource(file.absolutePath)
            (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
        extractor.selectTrack(track)
        var format = extractor.getTrackFormat(track)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, 0)
        codec.start()
        val out = ByteArrayOutputStream()
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var outputDone = false
        while (!outputDone) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                    if (size < 0) {
                        // Once the extractor runs dry, an empty buffer flagged end of stream tells
                        // the decoder that no input is left.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The decoder's reported output format replaces the container's, and the returned
                // rate and channel count come from it.
                format = codec.outputFormat
            } else if (index >= 0) {
                val buffer = codec.getOutputBuffer(index)!!
                val chunk = ByteArray(info.size)
                buffer.position(info.offset)
                buffer.get(chunk)
                out.write(chunk)
                codec.releaseOutputBuffer(index, false)
                // Output is drained on every pass, and the loop ends only when the decoder passes
                // the end-of-stream flag back.
                outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            }
        }
        codec.stop()
        codec.release()
        extractor.release()
        val bytes = out.toByteArray()
        val samples = ShortArray(bytes.size / 2)
        // The decoded bytes are read as little-endian 16-bit samples.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        return Pcm(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), samples)
    }

    /** Encodes [pcm] to AAC-LC in an MPEG-4 file. */
    private fun encodeAac(pcm: Pcm, file: File) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, pcm.sampleRate, pcm.channels)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 192_000)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        val muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val bytes = ByteBuffer.allocate(pcm.samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.asShortBuffer().put(pcm.samples)
        val frameSize = pcm.channels * 2
        val info = MediaCodec.BufferInfo()
        var track = -1
        var inputDone = false
        var outputDone = false
        while (!outputDone) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val input = codec.getInputBuffer(index)!!
                    // The time is taken from the bytes fed so far: with 44100 Hz stereo, 176400
                    // bytes are 44100 frames, which is 1,000,000 µs.
                    val time = bytes.position().toLong() / frameSize * 1_000_000L / pcm.sampleRate
                    // Each input gets as much PCM as fits. A size of 0 means all samples are fed,
                    // so the next buffer carries end of stream.
                    val size = minOf(input.remaining(), bytes.remaining())
                    if (size == 0) {
                        codec.queueInputBuffer(index, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        // The duplicate shares the samples but has its own limit, so only size
                        // bytes are copied and bytes keeps its limit; its position is then
                        // advanced by hand.
                        val chunk = bytes.duplicate()
                        chunk.limit(bytes.position() + size)
                        input.put(chunk)
                        bytes.position(bytes.position() + size)
                        codec.queueInputBuffer(index, 0, size, time, 0)
                    }
                }
            }
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer track can only be added once the encoder reports its output format,
                // and the muxer must start before any sample is written.
                track = muxer.addTrack(codec.outputFormat)
                muxer.start()
            } else if (index >= 0) {
                // Codec-config buffers are not written as samples, since the format given to
                // addTrack carries that setup.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                }
                codec.releaseOutputBuffer(index, false)
                outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
            }
        }
        codec.stop()
        codec.release()
        muxer.stop()
        muxer.release()
    }

    /** Writes a new file [name] into the shared Music collection. */
    private fun save(context: Context, name: String, format: String, write: (OutputStream) -> Unit): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, name)
            put(MediaStore.Audio.Media.MIME_TYPE, if (format == WAV) "audio/x-wav" else "audio/mp4")
            // From Android Q the row names a folder under Music. Earlier versions need an absolute
            // path in the public Music folder, which is created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
            } else {
                @Suppress("DEPRECATION")
                val musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).apply { mkdirs() }
                @Suppress("DEPRECATION")
                put(MediaStore.Audio.Media.DATA, File(musicDir, name).absolutePath)
            }
        }
        val uri = context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("MediaStore refused $name")
        // use closes the stream even when the writer throws, and that error then reaches the
        // caller.
        val out = context.contentResolver.openOutputStream(uri) ?: throw IOException("Cannot write $name")
        out.use(write)
        return uri
    }
}
