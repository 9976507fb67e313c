/*
 * The view builds its children as fields, then places them by hand. onMeasure sizes the buttons,
 * title and controls first and gives the stems text the height they leave. onLayout puts the title
 * at the top, the stems under it and the controls against the bottom edge. The texts follow
 * PlayViewModel's LiveData, observed once this view's lifecycle is created, and the export button
 * opens a bottom sheet that its own layout can close.
 */
package app.play

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.LifecycleViewGroup
import app.ui.applyActionBarItemBackground
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAt as layoutAligned
import app.ui.layoutAtBottom
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.play.PlayControlView
import com.cydetro.ralnerix.ui.separation.play.export.ExportSettingLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The play screen: back and export buttons over the song's title, the names of its stems, and the
 * player controls at the bottom. Its context must be a ComponentActivity.
 */
class PlayView(context: Context) : LifecycleViewGroup(context) {

    /**
     * The model is scoped to the host activity, so every viewModels<PlayViewModel>() call on that
     * activity gets this same instance.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<PlayViewModel>()

    private val backButton = imageView(44.dp, 44.dp) {
        setImageResource(R.drawable.ic_back_24)
        scaleType = ImageView.ScaleType.CENTER
        applyActionBarItemBackground()
        // Back just finishes the host activity; the cast throws if the context is not an Activity.
        setDebouncedClickListener { (context as Activity).finish() }
    }

    val exportButton = imageView(44.dp, 44.dp) {
        setImageResource(R.drawable.icon_export_format)
        scaleType = ImageView.ScaleType.CENTER
        applyActionBarItemBackground()
        setDebouncedClickListener { showExportSheet() }
    }

    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp) {
        // The 60 dp side margins keep the centred title clear of the 44 dp buttons in both
        // corners.
        setMarginsDefaulted(left = 60.dp, right = 60.dp)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER
        maxLines = 1
    }

    /** One stem name a line, e.g. "accompaniment" and "vocals". */
    val stemsView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(left = 16.dp, top = 24.dp, right = 16.dp)
        setTextColor(resolveColor(R.color.text_muted))
        textSize = 14f
        setLineSpacing(8.dp.toFloat(), 1f)
    }

    val controlView = PlayControlView(context).apply {
        setMarginsDefaulted(left = 16.dp, right = 16.dp, bottom = 24.dp)
        // This makes the controls a child, so the measureChildWithMargins and layoutAtBottom calls
        // below can size and place them.
        this@PlayView.addView(this)
    }

    override fun onLifecycleCreated() {
        // A null song clears the title.
        viewModel.currentSong.observe(this) { titleView.text = it?.name }
        // Extensions are dropped, so vocals.wav shows as vocals.
        viewModel.stems.observe(this) { files -> stemsView.text = files.joinToString("\n") { it.nameWithoutExtension } }
    }

    private fun showExportSheet() {
        val sheet = BottomSheetDialog(context)
        // dismissCallback lets the export layout close the sheet that holds it.
        sheet.setContentView(ExportSettingLayout(context).apply { dismissCallback = sheet::dismiss })
        sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed, dragging down dismisses the sheet instead of stopping at a peek
        // height.
        sheet.behavior.skipCollapsed = true
        sheet.show()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        backButton.layoutAligned(0, 0, Gravity.START)
        exportButton.layoutAligned(0, 0, Gravity.END)
        titleView.layoutAligned(0, 0, Gravity.CENTER_HORIZONTAL)
        // The stems text sits under the title's bottom plus its own top margin, so the title must
        // be placed first.
        stemsView.layoutAligned(stemsView.marginLeft, titleView.bottom + stemsView.marginTop, Gravity.START)
        // b - t is this view's own height, the edge the controls are aligned to.
        controlView.layoutAtBottom(b - t, controlView.marginLeft, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(backButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(exportButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The controls are measured before the stems because the stems' heightUsed reads the
        // title's and the controls' measured heights with margins.
        measureChildWithMargins(controlView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(
            stemsView, widthMeasureSpec, 0, heightMeasureSpec,
            titleView.heightWithMargins + controlView.heightWithMargins
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
