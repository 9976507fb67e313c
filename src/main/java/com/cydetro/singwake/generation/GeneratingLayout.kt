/*
 * Builds a full-screen loading view on a black background, with a looping Lottie animation filling
 * the layout, an icon at the top start, a centred title and a caption along the bottom edge. The
 * children are created in init, measured in onMeasure and positioned in onLayout. setData starts
 * two coroutines for a non-null cover. One passes the cover id to loadCover. The other fills
 * backgroundBitmap on the IO dispatcher, then attaches an AssetDelegate and starts the animation.
 */
package com.cydetro.singwake.generation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import anim.AssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.ralnerix.ui.generate.BaseGeneratingLayout
import com.cydetro.singwake.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.dp
import app.ui.launchInViewScope as launchWithView
import app.ui.layoutAt as layoutByRuler
import app.ui.setDebouncedClickListener as onClick
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.base.imageTextView
import app.ui.base.createTitleView as labelView

class GeneratingLayout(context: Context) : BaseGeneratingLayout(context) {

    private val animationView: LottieAnimationView
    private val iconView: AppCompatImageView
    private val titleView: AppCompatTextView
    private val captionView: AppCompatTextView

    var backgroundBitmap: Bitmap? = null

    var placeholderBitmap: Bitmap? = null

    var previewBitmap: Bitmap? = null
    var thumbnailBitmap: Bitmap? = null

    init {
        // A size of -1 is MATCH_PARENT in both directions, so the animation covers the whole
        // layout and loops forever. addView inside apply resolves to this layout, not to the
        // animation view, because LottieAnimationView is not a ViewGroup.
        animationView = LottieAnimationView(context).apply {
            //背景画布
            layoutParams = MarginLayoutParams(-1, -1)
            scaleType = ImageView.ScaleType.CENTER_CROP
            repeatCount = ValueAnimator.INFINITE
            setCacheComposition(false)
            addView(this)
        }
        // Taps are handed to ReturnClickHandler with this layout as its argument.
        iconView = imageTextView(R.drawable.ic_loading2, this) {
            onClick(
                ReturnClickHandler(this@GeneratingLayout)
            )
        }
        // TitleTextInitializer gives the title a 44dp top margin, which onLayout uses as the
        // title's vertical offset.
        titleView = textView(initializer = TitleTextInitializer)
        // onLayout uses the 16dp start margin as the caption's x position. measureChildWithMargins
        // subtracts the margins from the space the caption may take.
        captionView = labelView(R.string.ai_generating_caption_wait).apply {
            setMargins(marginStart = 16.dp, marginEnd = 16.dp, marginBottom = 80.dp)
            onClick {
                dismiss()
            }
        }
        background = ColorDrawable(Color.BLACK)
    }

    /**
     * The resource is decoded at its density-scaled size and then resampled with filtering to
     * exactly width by height, without keeping the aspect ratio, so a 100×50 image asked for at
     * 200×200 is stretched.
     */
    fun loadScaledBitmap(@DrawableRes resId: Int, width: Int, height: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId).let {
            Bitmap.createScaledBitmap(it, width, height, true)
        }

    /**
     * Positions are relative to this layout, so the caption's y offset is computed from the
     * layout's own height. For example, a layout 2000px tall with a caption measured at 60px gives
     * a y offset of 1940.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        iconView.layoutByRuler(iconView.marginLeft, iconView.marginTop, Gravity.START)
        titleView.layoutByRuler(0, titleView.marginTop, Gravity.CENTER_HORIZONTAL)
        animationView.layoutByRuler(0, 0, Gravity.CENTER_HORIZONTAL)
        // The caption sits at the bottom edge of the layout.
        captionView.layoutByRuler(
            captionView.marginLeft,
            bottom - top - captionView.measuredHeight,
            Gravity.START
        )
    }

    /**
     * Every child is measured against the full parent spec minus only its own margins, with zero
     * space counted as used by its siblings, because the children overlap instead of sharing
     * space.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { child ->
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * A null cover returns at once and leaves any earlier animation and bitmaps as they were.
     */
    fun setData(cover: CoverEntity?) {
        if (cover == null) return
        val id = cover.id
        // loadCover runs in its own coroutine and does not wait for the background load below.
        lifecycleScope.launch {
            loadCover(id, this@GeneratingLayout)
        }
        launchWithView {
            // The decode runs off the main thread. withContext resumes in the launching context
            // afterwards, so the delegate is set and the animation starts only after
            // backgroundBitmap has been assigned.
            backgroundBitmap = withContext((Dispatchers.IO)) {
                loadBackground(this@GeneratingLayout, cover)
            }
            animationView.apply {
                // The delegate is attached before setAnimation and playAnimation, so the
                // composition's image assets are requested through it.
                setImageAssetDelegate(AssetDelegate(this@GeneratingLayout, 25))
                setAnimation(R.raw.gradient_background)
                playAnimation()
            }
        }
    }
}
