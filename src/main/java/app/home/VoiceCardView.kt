/*
 * Draws one voice card: a square cover with an overlay container and a progress label, a check
 * badge at the top-start corner, and a one-line title below. A tap ends selection, launches voice
 * creation or searches voices for the stored item. A long press sets the shared loading flag,
 * which each card observes to redraw its badge and border. bindVoice resets the visuals, and
 * updateSelection stores the item and draws the selection state.
 */
package app.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics
import app.ui.base.showDialog
import com.cydetro.ralnerix.room.TrackItem
import app.share.ShareDialog
import app.ui.LifecycleViewGroup
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.createImageWithScale
import app.ui.getHeightWithMargins
import app.ui.launchWithScope
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.ui.main.MainViewModel
import app.util.loadIm300 as loadResizedImage
import app.util.loadImage as loadResourceImage
import app.util.setCornerRadius
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.singwake.R
import com.cydetro.singwake.custom.ZenvoNixActivity

class VoiceCardView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Activity-scoped, so a loading change made here reaches every card in the same activity. The
     * context must be a ComponentActivity, or the first access throws.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<MainViewModel>()
    /**
     * Chosen-voice, selection and generating border: 12dp corners, about 30% white fill and a 3dp white stroke.
     */
    private val selectedBorder = GradientDrawable().apply {
        cornerRadius = 12.toPx()
        setColor(Color.parseColor("#4DFFFFFF"))
        setStroke(3.toPxInt(), Color.WHITE)
    }
    /**
     * Fills the card's width. onMeasure makes its height equal to the width.
     */
    internal val coverImage = createImageWithScale(MATCH_PARENT, MATCH_PARENT, this) { scaleType = ImageView.ScaleType.CENTER; setCornerRadius(12.toPx()) }

    /**
     * Overlay measured and placed at the same square as the cover. bindVoice clears its
     * background.
     */
    internal val container = FrameLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        this@VoiceCardView.addView(this)
    }

    /**
     * Hidden by default and after each bindVoice. onLayout rests its bottom margin on the cover's
     * bottom edge.
     */
    internal val progressBar = createCustomViewDefault {
        textSize = 12f
        setFontWeight(400)
        isVisible = false
        setMarginsDefaulted(bottom = 8.toPxInt())
    }

    internal val titleView = createCustomViewDefault(MATCH_PARENT, WRAP_CONTENT) {
        textSize = 12f
        setFontWeight(400)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setMarginsDefaulted(top = 4.toPxInt())
    }

    /**
     * Negative 16dp start and top margins let the 40dp badge overhang the card's corner. It is
     * shown only while selection is active.
     */
    internal val checkView = createImageDefault(40.toPxInt(), 40.toPxInt()) {
        setMarginsDefaulted(-16.toPxInt(), -16.toPxInt())
        scaleType = ImageView.ScaleType.CENTER
        loadResourceImage(R.drawable.ic_voicecard_check)
        isVisible = false
        // Shares whichever item updateSelection last stored, which may still be null.
        setDebouncedClickListener {
            ShareDialog(context).apply { track = currentItem }.showDialog(2)
        }
    }

    /**
     * Set only by updateSelection, never by bindVoice. Until it is set, a tap on the card does
     * nothing.
     */
    internal var currentItem: TrackItem? = null

    init {
        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        setDebouncedClickListener {
            val item = currentItem ?: return@setDebouncedClickListener
            // While selection is active, a tap just clears the loading flag instead of acting on
            // the item.
            if (isSelectionActive()) {
                viewModel.setLoading(false)
            } else when (item) {
                // If the host is not a MainActivity, the launch is skipped but the click is still
                // tracked.
                TrackItem.createVoiceItem -> {
                    val intent = Intent(context, ZenvoNixActivity::class.java)
                    (context as? MainActivity)?.saveLauncher?.launch(intent)
                    Analytics.track("home_createYourVoice_click")
                }
                else -> {
                    if (item.id.isNotEmpty()) {
                        val voiceTrain = item.voiceTrain
                        // An item with no voiceTrain is tracked as a stock voice. A trained voice
                        // is tracked only once it is ready; otherwise the tap ends here.
                        if (voiceTrain == null) {
                            Analytics.track("home_selectVoice_click", voice = item.voiceId())
                        } else if (voiceTrain.isReady) {
                            Analytics.track("home_selectMyVoice_click")
                        } else return@setDebouncedClickListener

                        // A generating item is tracked but not searched again.
                        if (!item.isGenerating)
                            lifecycleScope.launchWithScope { viewModel.searchVoices(item.voiceId(), false) }
                    }
                }
            }
        }
        // Returning true consumes the long press, so no click follows it.
        setOnLongClickListener {
            viewModel.setLoading(true)
            true
        }
    }

    override fun onLifecycleCreated() {
        // Each loading change redraws the badge and border for the stored item.
        viewModel.loading.observe(this) { updateSelection(currentItem) }
    }

    /**
     * Clears leftover border, overlay and progress on a reused card. It does not restore
     * selection, so updateSelection must follow.
     */
    fun bindVoice(trackItem: TrackItem) {
        titleView.text = trackItem.title()
        coverImage.loadResizedImage(trackItem.coverUrl())
        with(coverImage) {
            background = null
            foreground = null
        }
        progressBar.isVisible = false
        container.background = null
    }

    fun isSelectionActive(): Boolean {
        // Both long-clicking must be enabled and the flag must be true. A null flag counts as
        // false.
        return isLongClickable && viewModel.loading.value == true
    }

    fun updateSelection(trackItem: TrackItem?) {
        // A null item leaves the stored item and the visuals unchanged.
        if (trackItem == null) return
        currentItem = trackItem
        val isSelectionActive = isSelectionActive()
        checkView.isVisible = isSelectionActive
        // An idle, unselected item outside selection gets no border.
        coverImage.foreground = if (trackItem.isSelected || trackItem.isGenerating || isSelectionActive) selectedBorder else null
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        with(checkView) { layoutAligned(marginLeft, marginTop, Gravity.START) }
        val image = coverImage
        with(image) {
            // Cover and overlay share the origin, so the overlay exactly covers the image.
            layoutStart(0, 0)
            container.layoutStart(0, 0)

            with(titleView) {
                // The title sits under the cover, offset by its 4dp top margin.
                layoutAligned(0, image.bottom + marginTop, Gravity.START)
            }
        }
        // 贴着封面底部水平居中
        with(progressBar) { layoutAligned(0, image.bottom - getHeightWithMargins(), Gravity.CENTER_HORIZONTAL) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        // An EXACTLY spec of the card's width makes the cover square, e.g. a 300px-wide card gets
        // a 300px-tall cover.
        val imageHeightSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
        measureChild(checkView, widthMeasureSpec, heightMeasureSpec)
        measureChild(coverImage, widthMeasureSpec, imageHeightSpec)
        measureChild(container, widthMeasureSpec, imageHeightSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(progressBar, widthMeasureSpec, heightMeasureSpec)

        // Badge and progress label overlap the cover, so only the cover and title add height.
        val h = (coverImage.getHeightWithMargins() + titleView.getHeightWithMargins())
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(h, heightMeasureSpec))
    }
}
