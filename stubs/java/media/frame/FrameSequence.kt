// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: the renderer
// of an exported video's frames, which draws still pictures. Only the members the app and the stand-in use.
package media.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.transcoder.frame.ImageFrameSource

/** Draws its pictures, in order, over a black frame. */
class FrameSequence(private val sources: List<ImageFrameSource>) {

    /** True when there is something to draw, so the track must be encoded rather than copied. */
    val isActive: Boolean
        get() = sources.isNotEmpty()

    /** One frame of [width] by [height] pixels with every picture drawn on it. */
    fun drawFrame(width: Int, height: Int): Bitmap {
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        canvas.drawColor(Color.BLACK)
        sources.forEach { it.draw(canvas, width, height) }
        return frame
    }
}
