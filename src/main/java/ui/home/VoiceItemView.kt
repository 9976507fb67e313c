/*
 * Shows one voice as a square cover with a one-line title, a badge and a clearButton overlapping
 * the cover's top-left corner. Selection mode is the activity-wide MainViewModel loading flag: a
 * long press sets it, a tap while it is set clears it, and each change re-runs updateSelection
 * through the observer. bindVoice fills title and cover, while updateSelection stores voiceItem
 * and sets the highlight and clearButton, so taps do nothing until it has run. Outside selection
 * mode a tap launches ZenvoNixActivity for CREATE_VOICE or asks the view model to select the
 * voice.
 */
package ui.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.lifecycleScope
import app.analytics.Analytics.track
import app.ui.base.showDialog
import com.cydetro.ralnerix.room.TrackItem
import app.ui.LifecycleViewGroup
import app.ui.createImage
import app.ui.createImageWithScale
import app.ui.createText
import app.ui.dpF as dp
import app.ui.dpInt
import app.ui.getHeightWithMargins
import app.ui.launchInLifecycleScope as launchSafely
import app.ui.layoutAt as layoutAtStart
import app.ui.layoutAt as layoutWithGravity
import app.ui.setMarginsDefaulted as margins
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.main.MainViewModel
import app.util.loadImage
import app.util.loadImage as loadResourceImage
import app.util.setCornerRadius
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.ZenvoNixActivity
import com.cydetro.ralnerix.ui.main.MainActivity
import ui.voice.VoicePickerDialog

class VoiceItemView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Scoped to the hosting activity, so every tile in it shares one MainViewModel; the cast
     * throws at construction if the context is not a ComponentActivity.
     */
    private val viewModel: MainViewModel by (context as ComponentActivity).viewModels()

    /**
     * Drawn over the cover when the item is selected or selection mode is on: a fill colour plus a
     * 3dp white stroke with matching 12dp corners.
     */
    private val highlightDrawable = GradientDrawable().apply {
        cornerRadius = 12.dp
        setColor(0x4DFFFFFF)
        setStroke(3.dpInt, Color.WHITE)
    }

    private val imageView = createImageWithScale(MATCH_PARENT, MATCH_PARENT) {
        scaleType = ImageView.ScaleType.CENTER
        setCornerRadius(12.dp)
    }

    private val badgeView = createText {
        margins(bottom = 8.dpInt)
        textSize = 12f
        setFontWeight(400)
        visibility = GONE
    }

    private val titleView = createText(MATCH_PARENT, WRAP_CONTENT) {
        margins(top = 4.dpInt)
        setTextColor(Color.WHITE)
        textSize = 12f
        setFontWeight(400)
        gravity = Gravity.CENTER
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    private val clearButton = createImage(40.dpInt, 40.dpInt) {
        // onLayout uses these margins as the position, placing the button at (-16dp, -16dp) so it
        // straddles the cover's corner.
        margins(left = -16.dpInt, top = -16.dpInt)
        scaleType = ImageView.ScaleType.CENTER
        loadResourceImage(R.drawable.ic_close)
        visibility = GONE
        // Tapping it opens a VoicePickerDialog handed the current voiceItem.
        setDebouncedClickListener {
            VoicePickerDialog(context).apply {
                voice = voiceItem
            }.showDialog()
        }
    }

    /**
     * Written by updateSelection; read by both click handlers, and a null value makes a tap on the
     * tile do nothing.
     */
    var voiceItem: TrackItem? = null

    init {
        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)

        setDebouncedClickListener {
            val voice = voiceItem ?: return@setDebouncedClickListener
            // In selection mode a tap only clears the loading flag and never selects a voice.
            if (isSelectionActive()) {
                viewModel.setLoading(false)
            } else {
                if (voice == TrackItem.CREATE_VOICE) {
                    val intent = Intent(context, ZenvoNixActivity::class.java)
                    (context as? MainActivity)?.saveLauncher?.launch(intent)
                    track("home_createYourVoice_click")
                } else if (voice.voiceId.isNotEmpty()) {
                    val train = voice.trainTask
                    if (train != null) {
                        // A voice with a training task is selectable only once trained; untrained
                        // ones return before any tracking.
                        if (!train.isTrained()) return@setDebouncedClickListener
                        track("home_selectMyVoice_click")
                    } else {
                        track("home_selectVoice_click", label = voice.trackingName)
                    }
                    // Already selected voices are tracked but not selected again.
                    if (!voice.isSelected) {
                        lifecycleScope.launchSafely {
                            viewModel.selectVoice(voice)
                        }
                    }
                }
            }
        }

        // A long press switches the items into selection mode.
        setOnLongClickListener {
            viewModel.setLoading(true)
            // Returning true consumes the long press so no click fires after it.
            true
        }
    }

    override fun onLifecycleCreated() {
        viewModel.loading.observe(this) {
            // Does nothing until voiceItem is set, because updateSelection returns on null.
            updateSelection(voiceItem)
        }
    }

    fun bindVoice(item: TrackItem) {
        titleView.text = item.title
        imageView.loadImage(item.coverUrl)
        // Clears any highlight and does not set voiceItem, so updateSelection must follow to
        // restore selection state.
        imageView.background = null
        imageView.foreground = null
        badgeView.visibility = GONE
    }

    fun isSelectionActive(): Boolean {
        // setOnLongClickListener makes the view long-clickable, so a tile is left out of selection
        // mode only if a caller turns that off.
        return isLongClickable && viewModel.loading.value == true
    }

    fun updateSelection(item: TrackItem?) {
        item ?: return
        voiceItem = item
        val isSelectionActive = isSelectionActive()
        clearButton.visibility = if (isSelectionActive) VISIBLE else GONE
        // Example: selected item with loading false shows the highlight only; with loading true
        // every tile shows the highlight and clearButton.
        imageView.foreground = if (item.isSelected || isSelectionActive) highlightDrawable else null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cover image is square: its height follows the available width.
        val childWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        measureChild(clearButton, widthMeasureSpec, heightMeasureSpec)
        // The cover gets an exact height equal to the available width, e.g. 100px wide gives 100px
        // tall.
        measureChild(imageView, widthMeasureSpec, childWidth)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(badgeView, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(imageView.getHeightWithMargins() + titleView.getHeightWithMargins(), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed from this view's own origin, ignoring l, t, r and b.
        clearButton.layoutWithGravity(clearButton.marginLeft, clearButton.marginTop, Gravity.START)
        imageView.layoutAtStart(0, 0)
        titleView.layoutWithGravity(0, imageView.bottom + titleView.marginTop, Gravity.START)
        badgeView.layoutWithGravity(0, imageView.bottom + badgeView.marginTop)
    }
}
