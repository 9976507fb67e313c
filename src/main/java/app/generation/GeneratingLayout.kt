/*
 * Shows a black full-screen view for a song being generated: a looping Lottie animation behind a
 * close icon, a title and a retry text near the bottom. Both the icon and the retry text call
 * close(). setData starts status observation, then in a view-scoped coroutine loads the song's
 * avatar on the IO dispatcher, adds a round border and stores it in avatarBitmap. Only after that
 * does it hand this layout to ImageAssetDelegateAdapter and start the animation, so avatarBitmap
 * is already set when the delegate gets the layout.
 */
package app.generation

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.generating.BaseGeneratingLayout
import app.generating.observeStatus
import app.ui.createCustomViewDefault
import app.ui.base.createImageButton
import app.ui.base.createTitledText
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import app.ui.layoutAligned
import app.ui.layoutAtBottom
import app.ui.resolveColor
import app.ui.launchInViewScope
import app.ui.StyledImageView
import app.ui.StyledTextView
import app.util.loadBitmapSync
import com.airbnb.lottie.LottieAnimationView
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.singwake.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GeneratingLayout(context: Context) : BaseGeneratingLayout(context) {

    val animationView: LottieAnimationView
    val iconView: StyledImageView
    val titleView: StyledTextView
    val retryButton: StyledTextView

    /**
     * Holds the bordered avatar; it stays null until the load in setData finishes, and it stays
     * null for good if setData gets a null song.
     */
    var avatarBitmap: Bitmap? = null
    var avatarCircleBitmap: Bitmap? = null
    var backgroundBitmap: Bitmap? = null

    var placeHolderBitmap: Bitmap? = null

    init {
        // Added before the other children, so it is drawn beneath any that are added after it; it
        // loops forever, and its parsed composition is not kept in Lottie's cache.
        animationView = LottieAnimationView(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            repeatCount = ValueAnimator.INFINITE
            setCacheComposition(false)
            this@GeneratingLayout.addView(this)
        }

        iconView = createImageButton(R.drawable.pr_button_cancellation_ic_x, this) {
            setDebouncedClickListener(GeneratingClickListener(this@GeneratingLayout))
        }
        titleView = createCustomViewDefault(block = TitleStyler)
        retryButton = createTitledText(R.string.generating_retry_text).also {
            it.setMarginsDefaulted(left = 16.toPxInt(), right = 16.toPxInt(), bottom = 80.toPxInt())
            it.setDebouncedClickListener { close() }
        }
        background = ColorDrawable(Color.BLACK)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? View)?.backgroundTintList = ColorStateList.valueOf(Color.BLACK)
    }

    /**
     * Decodes the resource at full size and then scales it, so it needs a resource that
     * BitmapFactory can decode, such as a PNG or JPEG.
     */
    fun decodeScaledBitmap(@DrawableRes resId: Int, width: Int, height: Int): Bitmap {
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private object TitleStyler : (TextView) -> Unit {
        override fun invoke(textView: TextView) = with(textView) {
            setMarginsDefaulted(top = 44.toPxInt())
            setTextStyle(24f, R.color.text_primary, 700)
            setText(R.string.generating_title)
            gravity = Gravity.CENTER
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layoutAligned(x = iconView.marginLeft, y = iconView.marginTop, gravity = Gravity.START)
        titleView.layoutAligned(x = 0, y = titleView.marginTop, gravity = Gravity.CENTER_HORIZONTAL)
        animationView.layoutAligned(x = 0, y = 0, gravity = Gravity.CENTER_HORIZONTAL)
        retryButton.layoutAtBottom(b - t, retryButton.marginLeft, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child gets the full specs with no width used, so children may overlap; their
        // positions come only from onLayout.
        this.children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun setData(song: SongEntity?) {
        if (song == null) {
            return
        }
        observeStatus(song.id())
        launchInViewScope {
            avatarBitmap = withContext(Dispatchers.IO) {
                val originBitmap = loadBitmapSync(context, 380, song.avatarUrl)
                return@withContext originBitmap.addCircleBorder(
                    1.5.toPx(), resolveColor(R.color.colorSecondary))
            }
            animationView.apply {
                // The delegate is set before setAnimation, so the images the animation asks for go
                // through the adapter.
                setImageAssetDelegate(ImageAssetDelegateAdapter(this@GeneratingLayout))
                setAnimation(R.raw.refreshing)
                playAnimation()
            }
        }
    }

    // Copies the bitmap onto a larger one, offset by the border width, and strokes a circle around it
    private fun Bitmap.addCircleBorder(borderWidth: Float, color: Int): Bitmap {
        val bitmapWidth = width
        // The size comes from the width alone, so the result is square. For example, a width of
        // 380 and a border of 3.0 give 386.
        val size = borderWidth.toInt() * 2 + bitmapWidth
        val bordered = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bordered)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }
        val center = size / 2f
        canvas.drawBitmap(this, borderWidth, borderWidth, null)
        // With the stroke centred on this radius, its inner edge lies on the circle inscribed in
        // the source image and its outer edge on the canvas edge; with a width of 380 and a border
        // of 3, the radius is 191.5, so the stroke runs from 190 to 193 around centre 193.
        canvas.drawCircle(center, center, borderWidth / 2 + bitmapWidth / 2f, paint)
        return bordered
    }

}
