// Part of the stand-in for the video transcoding library (app.transcoder), which is not available here: a still
// picture drawn on every frame of a video. Only the members the app and the stand-in use.
package app.transcoder.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import app.transcoder.filter.TransformParams

/** Draws [bitmap] where [params] place it. */
class ImageFrameSource(private val bitmap: Bitmap, private val params: TransformParams) {

    fun draw(canvas: Canvas, width: Int, height: Int) {
        val matrix = Matrix()
        // Scaled to the share of the frame given by size, rotated about its centre, then centred on position.
        matrix.postScale(params.size.x * width / bitmap.width, params.size.y * height / bitmap.height)
        matrix.postTranslate(-params.size.x * width / 2, -params.size.y * height / 2)
        matrix.postRotate(params.rotation)
        matrix.postTranslate(params.position.x * width, params.position.y * height)
        canvas.drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    }
}
