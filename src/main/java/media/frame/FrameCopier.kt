/*
 * Copies a frame's payload buffer and its buffer metadata into another frame, failing if either
 * frame has no buffer.
 */
package media.frame

import codec.Frame
import java.nio.Buffer

/**
 * Simple [FrameProcessor] which copies the input frame to the output frame.
 */
public class FrameCopier : FrameProcessor {
    override fun release() {
        // nothing to release here
    }

    override fun process(sourceFrame: Frame, targetFrame: Frame) {
        val sourceBuffer = sourceFrame.buffer
            ?: throw IllegalArgumentException("Source or target frame doesn't have a buffer, cannot process it!")
        val targetBuffer = targetFrame.buffer
            ?: throw IllegalArgumentException("Source or target frame doesn't have a buffer, cannot process it!")
        // Writes the source's remaining bytes and advances both positions. The target needs at
        // least that much room, or put throws.
        targetBuffer.put(sourceBuffer)
        (targetBuffer as Buffer).flip()
        // Offset is 0 because flip moved the target's position back to its start.
        targetFrame.bufferInfo.also {
            it.offset = 0
            it.size = sourceFrame.bufferInfo.size
            it.presentationTimeUs = sourceFrame.bufferInfo.presentationTimeUs
            it.flags = sourceFrame.bufferInfo.flags
        }
    }
}
