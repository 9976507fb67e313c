/*
 * Shows the source picked in the shared MainViewModel as a rounded gradient pill. An observer on
 * pickerEvent's stateLiveData switches between an idle prompt, a file layout (icon, name,
 * subtitle, clear button) and a link layout (icon, value, clear button), and it sets clickability
 * for each state. onMeasure gives the title and value text only the width left between the icon
 * and the clear button, and onLayout places each child relative to the icon.
 */
package ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import app.R
import app.ui.LifecycleViewGroup
import app.ui.applyActionBarItemBackground
import app.ui.createRippleDrawable
import app.ui.getWidthWithMargins
import app.ui.hide
import app.ui.imageView
import app.ui.layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.show
import app.ui.textView
import app.ui.toGradientConfig
import app.ui.toPx
import app.ui.toPxInt
import app.ui.main.MainViewModel

@SuppressLint("ViewConstructor")
class SourceView(context: Context) : LifecycleViewGroup(context) {

    /**
     * The view model is scoped to the hosting activity, so the context must be a ComponentActivity
     * or this cast throws.
     */
    private val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()
    /**
     * Reading pickerEvent here resolves the lazy view model while the view is being constructed,
     * so the activity cast runs at creation time.
     */
    private val sourceState = viewModel.pickerEvent

    private val promptView = textView {
        setTextStyle(20f, R.color.gray_500, 500)
        setText(R.string.prompt_no_source)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_white, 0, 0, 0)
        compoundDrawablePadding = 8.toPxInt()
    }

    private val iconView = imageView {
        setMarginsDefaulted(16.toPxInt())
        setImageResource(R.drawable.ic_file_general)
    }

    private val titleView = textView {
        setMarginsDefaulted(16.toPxInt())
        setTextStyle(16f, R.color.gray_500, 500)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.MIDDLE
    }

    private val subtitleView = textView {
        setMarginsDefaulted(16.toPxInt())
        setTextStyle(12f, R.color.gray_300, 400)
    }

    private val valueView = textView {
        setMarginsDefaulted(16.toPxInt(), 16.toPxInt())
        setTextColor(Color.WHITE)
        textSize = 12f
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.MIDDLE
    }

    private val clearButton = imageView {
        val p = 16.toPxInt()
        setPadding(p, p, p, p)
        setImageResource(R.drawable.ic_action_clear)
        applyActionBarItemBackground()
        // The button only clears the shared state; child visibility changes come from the state
        // observer in onLifecycleCreated.
        setDebouncedClickListener { sourceState.clear() }
    }

    init {
        // The height is fixed at 65dp, and children are centred vertically within it in onLayout.
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 65.toPxInt())
        val gradientColors = context.resources.getIntArray(R.array.gradient_colors_light_no_alpha)
        background = GradientDrawable().also { gradient ->
            gradient.colors = gradientColors
            gradient.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            // 0.15 × 255 = 38.25, truncated to an alpha of 38.
            gradient.alpha = 0.15.times(255).toInt()
        }.toGradientConfig(gradientColors, borderWidth = 1.toPxInt(), cornerRadius = 18.toPx())
            .createRippleDrawable(context, 20.toPx())
    }

    override fun onLifecycleCreated() {
        // Observing with this view as the lifecycle owner starts the updates once
        // onLifecycleCreated runs.
        sourceState.stateLiveData.observe(this) {
            when (it) {
                RecordItemView.State.IDLE -> {
                    // Only the idle pill is clickable, so tapping the prompt can start picking;
                    // the FILE and LINK states leave taps to the clear button.
                    isClickable = true
                    show(promptView)
                    hide(iconView, titleView, subtitleView, valueView, clearButton)
                }
                RecordItemView.State.FILE -> {
                    isClickable = false
                    show(iconView, titleView, subtitleView, clearButton)
                    hide(promptView, valueView)
                    titleView.text = sourceState.file?.name
                    // subtitle() is read from the state at each FILE update, so its text is
                    // refreshed whenever the state is posted again.
                    subtitleView.text = sourceState.subtitle()
                }
                RecordItemView.State.LINK -> {
                    isClickable = false
                    show(iconView, valueView, clearButton)
                    hide(promptView, titleView, subtitleView)
                    valueView.text = sourceState.title
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.filter { it != titleView || it != valueView }.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // getWidthWithMargins relies on the measured widths from the pass above, so that pass must
        // run first. This sum is passed as widthUsed, which narrows the single-line title and
        // value so their middle ellipsis falls between the icon and the clear button.
        val w = iconView.getWidthWithMargins() + clearButton.getWidthWithMargins()
        measureChildWithMargins(titleView, widthMeasureSpec, w, heightMeasureSpec, 0)
        measureChildWithMargins(valueView, widthMeasureSpec, w, heightMeasureSpec, 0)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        promptView.layoutAligned(0, 0, Gravity.CENTER)
        iconView.layoutAligned(iconView.marginLeft, 0, Gravity.CENTER_VERTICAL)
        valueView.layoutAligned(
            iconView.right + valueView.marginLeft,
            0,
            Gravity.CENTER_VERTICAL
        )
        // The title's top edge matches the icon's top, and the subtitle below starts at the icon's
        // bottom, so the two lines stack beside the icon.
        titleView.layoutAligned(
            iconView.right + titleView.marginLeft,
            iconView.top,
            Gravity.START
        )
        subtitleView.layoutAligned(
            iconView.right + subtitleView.marginLeft,
            iconView.bottom,
            Gravity.START
        )
        // right - left is this view's own width, so the clear button sits flush against the right
        // edge, including its margins.
        clearButton.layoutAligned(
            right - left - clearButton.getWidthWithMargins(),
            0,
            Gravity.CENTER_VERTICAL
        )
    }

    companion object {
        const val DEFAULT_OFFSET = 0
    }
}
