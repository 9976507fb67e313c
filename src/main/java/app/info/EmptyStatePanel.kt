/*
 * Builds a dialog panel that stacks a placeholder image, a caption and a full-width gradient
 * action button. onMeasure measures every child with its margins and sums their heights. onLayout
 * then places them top to bottom, each one below the bottom of the previous. Tapping the button
 * first runs the callback stored through setCallback or clickCallback, then dismisses the panel.
 */
package app.info

import app.R
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import app.ui.base.BaseDialog
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.setDebouncedClickListener
import app.ui.setHorizontalGradientBackground
import app.ui.setMargins
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt

internal class EmptyStatePanel(
        context: Context
) : BaseDialog(context) {

    /**
     * Defaults to a no-op, so a tap before any callback is assigned only dismisses the panel.
     * setCallback replaces this same field.
     */
    internal var clickCallback: () -> Unit = {}

    internal val iconView = createImageDefault(style = IconImageStyle)

    internal val titleView = createCustomViewDefault(style = CaptionTextStyle)

    internal val actionButton = createCustomViewDefault(
            width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = 44.toPxInt(),
            style = {
                setMargins(30.toPxInt(), 22.toPxInt(), 30.toPxInt(), 34.toPxInt())

                setTextStyle(size = 16f, color = R.color.accent, weight = 700)

                setText(R.string.progress_catch)

                setHorizontalGradientBackground(
                        cornerRadius = 22.toPx(),
                        colorResIds = context.resources.getIntArray(R.array.gradient_default)
                )

                gravity = Gravity.CENTER

                setDebouncedClickListener {
                    // The callback runs before notifyDismissed, so it executes while the panel is
                    // still showing.
                    clickCallback()
                    notifyDismissed()
                }
            }
    )

    /**
     * The order matters because each child's top is derived from the previous child's bottom. The
     * icon must be laid out before the title, and the title before the button.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // icon
        iconView.apply {
            // If the layout params are not MarginLayoutParams, the safe cast yields null and the
            // top margin counts as 0.
            val lp = iconView.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = lp?.topMargin ?: 0
            )
        }

        // caption
        titleView.apply {
            val lp = titleView.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = iconView.bottom + (lp?.topMargin ?: 0)
            )
        }

        // action button
        actionButton.apply {
            val lp = actionButton.layoutParams as? ViewGroup.MarginLayoutParams

            layoutAligned(
                    top = titleView.bottom + (lp?.topMargin ?: 0)
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { view ->
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        // The panel wraps its children, and their heights include margins. resolveSize then caps
        // this total by an AT_MOST spec, or replaces it with an EXACTLY size.
        val measuredHeight = children.map { view ->
            view.heightWithMargins
        }.sum()

        setMeasuredDimension(
                widthMeasureSpec,
                View.resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

    fun setCallback(callback: () -> Unit) {
        clickCallback = callback
    }

    /**
     * Passed to createImageDefault as the style, which sets a 28 dp top margin and the placeholder
     * image.
     */
    private object IconImageStyle : (ImageView) -> Unit {

        override fun invoke(imageView: ImageView) {
            imageView.setMarginsDefaulted(top = 28.toPxInt())

            imageView.setImageResource(R.drawable.img_placeholder)
        }
    }

    /**
     * Styles the caption with a 16 dp gap below the icon and fixed empty-state text in the accent
     * colour.
     */
    private object CaptionTextStyle : (TextView) -> Unit {

        override fun invoke(textView: TextView) {
            textView.setMarginsDefaulted(top = 16.toPxInt())

            textView.setTextStyle(size = 14f, color = R.color.accent, weight = 400)

            textView.setText(R.string.video_empty)
        }
    }
}
