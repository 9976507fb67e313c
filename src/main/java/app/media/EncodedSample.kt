/*
 * Holds a private copy of an encoded buffer and its metadata for one track.
 */
package app.media

import android.media.MediaCodec

import java.nio.ByteBuffer

class EncodedSample(val trackIndex: Int, buffer: ByteBuffer,
                    info: MediaCodec.BufferInfo) {

    val buffer: ByteBuffer = ByteBuffer.allocate(buffer.capacity())
    val info = MediaCodec.BufferInfo()

    init {
        // Offset resets to 0 because the copy begins at position 0.
        this.info[0, info.size, info.presentationTimeUs] = info.flags
        this.buffer.put(buffer)
        this.buffer.flip()
    }
}
