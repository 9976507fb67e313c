/*
 * Shows the guide image at full screen width, with a height that keeps the image's aspect ratio.
 * It reports that height as its own, so an enclosing scroll view can scroll through it.
 */
package com.cydetro.singwake.home

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.cydetro.singwake.R
import kotlin.math.roundToInt
import screen.ScreenUtils
import app.ui.ViewFactory
import app.ui.ViewUtils

class HomeUploadGuide(context: Context) : ViewGroup(context) {
    val guideImage: AppCompatImageView

    init {
        val drawableRes = R.drawable.ic_guide
        // The bitmap is decoded only to read its proportions; for example, 1080x2400 gives a rate
        // of 2.222, so a 720px-wide screen yields a height of 1600.
        val bitmap = BitmapFactory.decodeResource(resources, drawableRes)
        val rate = bitmap.height / (bitmap.width.toFloat())
        // Image spans the screen width and keeps the bitmap's aspect ratio.
        val height = (ScreenUtils.screenWidth(this) * rate).roundToInt()

        // The height is fixed at construction and is not recomputed if the screen width changes
        // later.
        guideImage = ViewFactory.imageView(this, -1, height) {
            setScaleType(ImageView.ScaleType.CENTER_CROP)
            setImageResource(R.drawable.ic_guide)
        }
        layoutParams = MarginLayoutParams(-1, -1)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ViewUtils.layoutAt(guideImage, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(guideImage, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val measuredHeight = ViewUtils.measuredHeightWithMargins(guideImage)
        // The height comes from the image and its margins regardless of heightMeasureSpec.
        setMeasuredDimension(widthMeasureSpec, measuredHeight)
    }
}
