/*
 * Builds an info screen as a custom ViewGroup that measures and positions its children by hand: a
 * back button, a gradient-styled title, a body text, a bordered scroll area holding long text with
 * a fade strip over its bottom, and a RecordView panel. onMeasure picks the arrangement and stores
 * it in wideLayout, which onLayout then reads, so layout depends on measure having run first. In
 * landscape the panel takes the end third of the width. In portrait the scroll area gets whatever
 * height the other children leave. A ProgressViewModel taken from the hosting activity drives a
 * loading dialog.
 */
package app.info

import app.R
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.core.graphics.TypefaceCompat
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import app.ui.base.showDialog
import app.paywall.GradientBackground
import app.ui.GradientTypefaceSpan
import app.ui.applyActionBarItemBackground
import app.ui.centerY
import app.ui.createCustomView
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.createView
import app.ui.getStringRes
import app.ui.heightWithMargins
import app.ui.layoutAt as layoutAligned
import app.ui.halfHeight as measuredHalfHeight
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.toPx
import app.ui.toPxInt
import app.ui.withAlpha
import app.util.applySpans
import app.util.isLandscape
import viewmodel.ProgressViewModel

internal class InfoView(context: Context) : ViewGroup(context) {
    private var wideLayout = false
    /**
     * The context must be a ComponentActivity or this cast fails at construction; the view model
     * comes from the activity's store, so this view gets the activity's instance.
     */
    private val viewModelLazy: ViewModelLazy<ProgressViewModel> = (this.context as ComponentActivity).let { owner ->
        ViewModelLazy(ProgressViewModel::class, { owner.viewModelStore }, { owner.defaultViewModelProviderFactory }, { owner.defaultViewModelCreationExtras })
    }
    private val backButton = createImageDefault(this, 44.toPxInt(), 44.toPxInt()) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_back_arrow)
        applyActionBarItemBackground()
        // The back press reaches the host only when the context is an Activity; otherwise the
        // click does nothing.
        setDebouncedClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }
    private val titleView = createCustomViewDefault(this) {
        setMarginsDefaulted(start = 16.toPxInt(), top = 8.toPxInt(), end = 16.toPxInt())
        setTextColor(Color.WHITE)
        setFontWeight(600)
        text = span
    }
    private val bodyView = createCustomViewDefault(this) {
        setMarginsDefaulted(start = 26.toPxInt(), top = 30.toPxInt(), end = 16.toPxInt())
        setTextColor(withAlpha(Color.WHITE, 0.6f))
        setText(R.string.ClassicInfo_description)
        textSize = 16f
    }
    private val scrollView: ScrollView
    private val gradientColors = IntArray(2)
    private val gradientView: View
    private val contentView: RecordView
    private var loadingDialog: Dialog? = null

    /**
     * Rebuilt on every read: one GradientTypefaceSpan with the colour stops from the resource
     * array and a 32-pixel size is applied over the whole title string.
     */
    private val span: Spannable get() {
        val context2 = context
        val withEmoji = getStringRes(R.string.ClassicInfo_title)
        val spannableString = SpannableString(withEmoji)
        val stops = context2.resources.getIntArray(R.array.collection_title_gradient_colors)
        val mark = GradientTypefaceSpan(stops, 32.toPx(), TypefaceCompat.create(context2, Typeface.DEFAULT, 1), withEmoji)
        spannableString.applySpans(mark)
        return spannableString
    }
    private val viewModel: ProgressViewModel get() = viewModelLazy.value

    init {
        // This text view is then placed in the scroll view as its only child, since a ScrollView
        // holds just one.
        val contentView2 = createCustomView(-1, -1, this, {
            setTextColor(Color.WHITE)
            setText(R.string.ClassicInfo_content)
            textSize = 18f
            setLineSpacing(2.toPx(), 1f)
        }, false)
        scrollView = ScrollView(context).also { scrollView ->
            scrollView.layoutParams = MarginLayoutParams(-1, -2)
            scrollView.setMargins(16.toPxInt(), 12.toPxInt(), 16.toPxInt(), 24.toPxInt())
            val intDp = 20.toPxInt()
            scrollView.setPadding(intDp, intDp, intDp, intDp)
            // With clipToPadding off, scrolled text stays visible across the 20-unit padding
            // instead of being cut at the padding edge.
            scrollView.clipToPadding = false
            this.addView(scrollView)
        }
        scrollView.addView(contentView2)
        scrollView.setStrokedBackground(16.toPx(), color = scrollView.resolveColor(R.color.collection_paper_unlocks_background_color))
        // Fades from transparent into the panel colour over the bottom of the scroll area
        gradientColors[0] = withAlpha(resolveColor(R.color.collection_paper_unlocks_background_color), 0f)
        gradientColors[1] = resolveColor(R.color.collection_paper_unlocks_background_color)
        gradientView = createView(-1, 52.toPxInt(), this, {
            setMarginsDefaulted(start = 36.toPxInt(), end = 36.toPxInt())
            background = GradientBackground(gradientColors, floatArrayOf(0f, 1f))
        }, true)
        contentView = RecordView(context).also { contentView ->
            contentView.layoutParams = MarginLayoutParams(-1, -2)
            this.addView(contentView)
        }
        // The observers are tied to the host's lifecycle, so the context must also be a
        // LifecycleOwner.
        val owner = context as LifecycleOwner
        viewModel.apply {
            showProgress.observe(owner) { inProgress ->
                if (inProgress) {
                    loadingDialog?.dismiss()
                }
            }
            showDialogEvent.observe(owner) { show ->
                if (show) {
                    // Each show event opens a new LoadingPanel dialog titled with the progress
                    // text and keeps its handle so the progress observer can dismiss it.
                    loadingDialog = showDialog(LoadingPanel(context).apply {
                        setTitle(R.string.progressbar_text)
                    })
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        backButton.layoutAligned(backButton.marginLeft, backButton.marginTop, 8388611)
        if (wideLayout) {
            // Title sits centred on the back button's row
            titleView.layoutAligned(0, backButton.centerY - titleView.measuredHalfHeight, 1)
        } else {
            // Otherwise the title gets its own row under the back button; each later view stacks
            // below the previous one's bottom plus its own top margin.
            titleView.layoutAligned(titleView.marginLeft, backButton.bottom + titleView.marginTop, 8388611)
        }
        bodyView.layoutAligned(bodyView.marginLeft, titleView.bottom + bodyView.marginTop, 8388611)
        scrollView.layoutAligned(scrollView.marginLeft, bodyView.bottom + scrollView.marginTop, 8388611)
        // The strip's top is set its full height, margins included, above the scroll view's
        // bottom, so it covers the last part of the scroll area.
        gradientView.layoutAligned(gradientView.marginLeft, scrollView.bottom - gradientView.heightWithMargins, 8388611)
        // In landscape the panel is centred on the scroll view: with centerY 500 and a panel
        // height of 300, contentY is 650 and the panel spans 350 to 650. In portrait contentY is
        // this view's own height, so the panel sits at the bottom.
        val contentY = if (isLandscape(this)) contentView.heightWithMargins / 2 + scrollView.centerY else bottom - top
        contentView.layoutAligned(0, contentY - contentView.heightWithMargins, 8388613)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isLandscape(this)) {
            wideLayout = true
            // The content panel takes a third of the width at the end side
            val remainWidth = MeasureSpec.getSize(widthMeasureSpec) / 3
            // Setting the width before measuring makes measureChild use the fixed third; for a
            // 1200-pixel width the panel gets 400, and the scroll and gradient views get the other
            // 800 minus their margins, because 400 is passed to them as width already used.
            contentView.layoutParams.width = remainWidth
            children.filter { it != scrollView && it != gradientView }.forEach {
                measureChild(it, widthMeasureSpec, heightMeasureSpec)
            }
            measureChildWithMargins(gradientView, widthMeasureSpec, remainWidth, heightMeasureSpec, 0)
            // The title's height is counted as used so the scroll area leaves room for the title
            // row.
            measureChildWithMargins(scrollView, widthMeasureSpec, remainWidth, heightMeasureSpec, titleView.heightWithMargins)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        } else {
            var remainHeight = 0
            // Every child except the scroll area and the fade strip, the panel included, is
            // measured first and its height with margins is added to remainHeight.
            children.filter { it != scrollView && it != gradientView }.forEach {
                measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
                remainHeight += it.heightWithMargins
            }
            // When too little height is left for the scroll area, the title moves up beside the back button
            if (MeasureSpec.getSize(heightMeasureSpec) - remainHeight < 340.toPxInt()) {
                wideLayout = true
                // The title's height is taken back out because in the wide arrangement it shares
                // the back button's row; for example, at density 1 with a 1000-pixel height and
                // 700 used, the 300 left is under 340, so this branch runs.
                remainHeight -= titleView.heightWithMargins
            } else {
                wideLayout = false
            }
            measureChildWithMargins(gradientView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            // All the summed height is passed as used, so the scroll area fills only what the
            // other children leave.
            measureChildWithMargins(scrollView, widthMeasureSpec, 0, heightMeasureSpec, remainHeight)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
