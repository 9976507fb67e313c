/*
 * Shows two equally sized rounded images stacked on one spot and swaps pictures by sliding the top
 * image out to the left. The view model comes from the hosting activity, so it is the same
 * instance the waiting screen uses, and it supplies every bitmap. slideAnimation is started from
 * outside on the last child, which draws on top. When the animation ends, that child is moved
 * behind the other one and gets a fresh bitmap, and the animation starts on the new last child, so
 * the cycle repeats until the animations are cleared.
 */
package com.cydetro.ralnerix.ui.myvoice.match.celebritytest

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import app.ui.dp
import app.ui.dpF
import app.ui.layoutAt as layout
import app.ui.shapeableImageView
import app.ui.heightWithMargins as totalHeight
import image.cornerRadius
import viewmodel.CelebrityTestViewModel

class CelebrityTestSlidingLayout(context: Context) : ViewGroup(context) {
    private val viewModel by (this.context as ComponentActivity).viewModels<CelebrityTestViewModel>()
    private val leftImage = shapeableImageView(166.dp, 166.dp) {
        cornerRadius = 84.dpF
        setImageBitmap(viewModel.loadBitmap(context))
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val rightImage = shapeableImageView(166.dp, 166.dp) {
        cornerRadius = 84.dpF
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageBitmap(viewModel.loadBitmap(context))
    }

    /**
     * Moves the view from its own position to the left by the full parent width, with no vertical
     * shift. For a parent 1080 px wide, the view ends 1080 px to the left, fully out of sight.
     */
    val slideAnimation: TranslateAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
    ).apply {
        duration = 500
        // After it finishes, the view stays at its off-screen end position. This is why the end
        // handler clears the animation before it reuses the view.
        fillAfter = true
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) = Unit

            // Sends the slid-out image to the back with a new picture, then slides the next one.
            override fun onAnimationEnd(animation: Animation?) {
                val layout = this@CelebrityTestSlidingLayout
                val drawable = (layout.children.first() as ImageView).drawable
                val view = layout.children.last() as ImageView
                val bitmap = layout.viewModel.loadBitmap(context)
                view.clearAnimation()
                layout.removeView(view)
                view.setImageDrawable(drawable)
                // Index 0 is drawn first, so the reused view now sits behind the image that is
                // about to slide.
                layout.addView(view, 0)
                (layout.children.first() as ImageView).setImageBitmap(bitmap)
                layout.children.last().startAnimation(layout.slideAnimation)
            }

            override fun onAnimationRepeat(animation: Animation?) = Unit
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(leftImage, widthMeasureSpec, heightMeasureSpec)
        measureChild(rightImage, widthMeasureSpec, heightMeasureSpec)
        // The height comes from the right image only, and both images have the same size.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(rightImage.totalHeight, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Both images get identical placement, so they overlap exactly and the back image is
        // revealed as the front one slides away.
        leftImage.layout(0, 0, Gravity.CENTER)
        rightImage.layout(0, 0, Gravity.CENTER)
    }
}
