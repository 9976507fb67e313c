package viewmodel

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records the microphone into a WAV file: 16-bit mono PCM at 44.1 kHz, written by a thread of its
 * own while the recording runs.
 */
class VoiceRecorder {

    private var audioRecord: AudioRecord? = null
    private var writer: Thread? = null

    @Volatile
    private var recording = false

    /**
     * Starts recording into [file]; the caller holds the RECORD_AUDIO permission.
     */
    @SuppressLint("MissingPermission")
    fun start(file: File) {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(MIN_BUFFER_SIZE)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        record.startRecording()
        audioRecord = record
        recording = true
        writer = Thread { writeWav(record, file, bufferSize) }.apply { start() }
    }

    private fun writeWav(record: AudioRecord, file: File, bufferSize: Int) {
        RandomAccessFile(file, "rw").use { out ->
            out.setLength(0)
            // The header needs the data size, so it is written again once the recording ends.
            out.write(wavHeader(0))
            val buffer = ByteArray(bufferSize)
            while (recording) {
                val read = record.read(buffer, 0, buffer.size)
                if (read > 0) out.write(buffer, 0, read)
            }
            val dataSize = out.length() - HEADER_SIZE
            out.seek(0)
            out.write(wavHeader(dataSize))
        }
    }

    private fun wavHeader(dataSize: Long): ByteArray = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray())
        putInt((dataSize + HEADER_SIZE - 8).toInt())
        put("WAVE".toByteArray())
        put("fmt ".toByteArray())
        putInt(16)
        putShort(1)
        putShort(1)
        putInt(SAMPLE_RATE)
        putInt(SAMPLE_RATE * 2)
        putShort(2)
        putShort(16)
        put("data".toByteArray())
        putInt(dataSize.toInt())
    }.array()

    /**
     * Stops and frees the microphone once the file is complete; does nothing when not recording.
     */
    fun stop() {
        val record = audioRecord ?: return
        audioRecord = null
        recording = false
        record.stop()
        writer?.join()
        writer = null
        record.release()
    }

    fun release() = stop()

    private companion object {
        const val SAMPLE_RATE = 44100
        const val MIN_BUFFER_SIZE = 4096
        const val HEADER_SIZE = 44
    }
}
