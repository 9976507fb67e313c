/*
 * A custom ViewGroup that holds a full-size top decoration image, a bottom decoration image, a
 * scrolling HomeDetailLayout and a pick-file action button. Scrolling in the container is passed
 * to both decorations through scrollBy, so they move with the content. The button starts a
 * file-based generation through the activity-scoped MainViewModel and is dimmed while selectedId
 * names a tag other than "my_voice". When attached, the window is set to draw behind the system
 * bars with a transparent status bar.
 */
package app.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.WindowCompat
import androidx.core.view.children
import app.R
import app.layout.layoutAlignedBottomCenter
import app.ui.LifecycleViewGroup
import app.ui.ViewDecorUtils.applyDecorInsets
import app.ui.applyVerticalMargins
import app.ui.createImageDefault
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.main.MainViewModel
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import app.ui.toPxInt
import app.ui.base.textButton as createTitledText
import app.ui.base.setDimmed

class TagPanel(context: Context) : LifecycleViewGroup(context) {

    /**
     * The cast runs when the panel is constructed and throws if the context is not a
     * ComponentActivity; the ViewModel is created lazily and shared with anything else that asks
     * the same activity.
     */
    private val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()
    private val topDecoration: AppCompatImageView = createImageDefault(
        this,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        factory = TopDecorationFactory
    )
    private val bottomDecoration: AppCompatImageView = createImageDefault(this, factory = BottomDecorationFactory)
    /**
     * Assigned in init rather than inline because its scroll listener uses topDecoration and
     * bottomDecoration, which are initialized first by declaration order.
     */
    private val scrollContainer: HomeDetailLayout
    private val actionButton: AppCompatTextView

    init {
        scrollContainer = HomeDetailLayout(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Each scroll delta is applied to both decorations, so they shift by the same amount
            // as the content.
            setScrollListener { dy ->
                topDecoration.scrollBy(0, dy)
                bottomDecoration.scrollBy(0, dy)
            }

            applyVerticalMargins(13)
        }

        addView(scrollContainer)

        actionButton = createTitledText(
            res = R.string.pick_file_action,
            iconRes = R.drawable.ic_action_add_track
        ).apply {

            setMarginsDefaulted(
                left = 16.toPxInt(),
                right = 16.toPxInt(),
                bottom = 20.toPxInt()
            )

            // Starts undimmed until the selectedId observer delivers a value.
            setDimmed(false)

            setDebouncedClickListener {
                viewModel.generateFromFile(context)
            }
        }

        applyDecorInsets()
    }

    /**
     * The observer is tied to the panel's own lifecycle. A null, empty or "my_voice" id leaves the
     * button active, while an id such as "abc" dims it.
     */
    override fun onLifecycleCreated() {
        viewModel.selectedId.observe(this) { trackId ->
            actionButton.setDimmed(
                !trackId.isNullOrEmpty() && trackId != "my_voice"
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Without a hosting Activity or window, the panel leaves the system bars unchanged.
        val activity = context as? Activity ?: return
        val window = activity.window ?: return

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // The top decoration is pinned to the panel's top-left corner.
        topDecoration.layoutStart(0, 0)

        // The bottom decoration is centred horizontally and pushed down by its own top margin, or
        // by 0 if it has no margin parameters.
        bottomDecoration.layoutAligned(
            0,
            (bottomDecoration.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
            Gravity.CENTER_HORIZONTAL
        )

        val lmgp = (scrollContainer.layoutParams as? ViewGroup.MarginLayoutParams)
        scrollContainer.layoutAligned(lmgp?.leftMargin ?: 0, lmgp?.topMargin ?: 0, Gravity.START)

        // b - t is the panel's height, used to place the button at the bottom centre.
        actionButton.layoutAlignedBottomCenter(b - t)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured against the panel's full specs with no space marked as used, so
        // children are sized independently and can overlap.
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Used as the setup function passed to createImageDefault: it stretches the top shape to fill
     * the view.
     */
    private object TopDecorationFactory : (ImageView) -> Unit {
        override fun invoke(view: ImageView) {
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.setImageResource(R.drawable.shape_decor_top)
        }
    }

    private object BottomDecorationFactory : (ImageView) -> Unit {
        override fun invoke(view: ImageView) {
            view.applyVerticalMargins(13)
            view.setImageResource(R.drawable.shape_decor_center)
        }
    }

}
