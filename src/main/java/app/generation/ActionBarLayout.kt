/*
 * Builds a bar with a leading image, a title text and a trailing close button, placed left to
 * right and vertically centred. Measuring comes first: the image and the button are measured on
 * their own, and the title gets the width they leave over. Layout then chains positions, each view
 * starting from the right edge of the one before it, so the image must be placed before the title
 * and the title before the button. Clicking the button hides the whole bar through
 * HideOnClickHandler.
 */
package app.generation

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import app.ui.createCustomViewDefault
import app.ui.base.createImageButton
import app.ui.createImageDefault
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.setTextStyle
import app.ui.toPxInt
import app.ui.layoutAligned
import app.ui.widthWithMargins
import app.ui.StyledImageView
import app.ui.StyledTextView
import com.cydetro.singwake.R

class ActionBarLayout(context: Context) : ViewGroup(context) {

    val imageView: StyledImageView
    val titleView: StyledTextView
    val iconButton: StyledImageView

    init {
        imageView = createImageDefault(block = ImageIconInit)
        titleView = createCustomViewDefault(width = ViewGroup.LayoutParams.MATCH_PARENT,
            height = 48.toPxInt(), block = ActionTextInit)
        iconButton = createImageButton(R.drawable.pr_music_ic_close_d3, this,
            block = ButtonIconInit())
        // Asks for full width and the same toPxInt height of 48 that the title is given.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48.toPxInt())
        setBackgroundResource(R.color.transparentGray)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        imageView.layoutAligned(x = imageView.marginLeft, y = 0, gravity = Gravity.CENTER_VERTICAL)
        // Reads imageView.right, so it only works after imageView is placed on the line above; for
        // example, at density 1 with a 16 left margin and a 24-wide image, the image ends at 40
        // and the title starts at 52.
        titleView.layoutAligned(x = imageView.right + titleView.marginLeft, y = 0, gravity = Gravity.CENTER_VERTICAL)
        iconButton.layoutAligned(x = titleView.right, y = 0, gravity = Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val otherViews = children.filter { it != titleView }
        otherViews.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        val otherViewsWidth = imageView.widthWithMargins + iconButton.widthWithMargins
        // With widthUsed set to the side views' total, the title, which asks for MATCH_PARENT,
        // gets only what is left after its own margins too; a 1080 spec with 200 used and margins
        // of 12 and 8 leaves it 860.
        measureChildWithMargins(titleView, widthMeasureSpec, otherViewsWidth, heightMeasureSpec, 0)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object ImageIconInit : (ImageView) -> Unit {
        override fun invoke(imageView: ImageView) = with(imageView) {
            setMarginsDefaulted(left = 16.toPxInt())
            setImageResource(R.drawable.pr_music_ic_arrow_d3)
        }
    }

    private object ActionTextInit : (TextView) -> Unit {
        override fun invoke(textView: TextView) = with(textView) {
            setMarginsDefaulted(left = 12.toPxInt(), right = 8.toPxInt())
            gravity = Gravity.CENTER_VERTICAL
            setTextStyle(10f, R.color.text_primary, 400)
            setText(R.string.actions_delete)
        }
    }

    /**
     * An inner class rather than an object because the click handler needs this@ActionBarLayout,
     * which is the bar that gets hidden.
     */
    private inner class ButtonIconInit : (ImageView) -> Unit {
        override fun invoke(imageView: ImageView) = with(imageView) {
            setMarginsDefaulted(right = 10.toPxInt())
            setDebouncedClickListener(HideOnClickHandler(this@ActionBarLayout))
        }
    }
}
