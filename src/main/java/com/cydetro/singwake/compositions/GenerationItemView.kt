/*
 * Shows one generated cover as a list row: a status label, the cover image, a title, a subtitle,
 * and either a progress bar while the cover is generating or an icon once it is finished. The
 * companion's bind stores the CoverEntity in item and sets visibility, enabled state, background
 * and label text from the entity's processing and done flags. onReady feeds the shared view
 * model's progress into the bar only while that item is processing, and updateProgressState fills
 * the bar when the same entity turns done. onMeasure and onLayout place the children by hand,
 * using the cover as the anchor for everything else.
 */
package com.cydetro.singwake.compositions

import app.ui.doOnProgressChanged
import app.util.setCornerRadius as roundCorners

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.ui.StrokeDrawable
import app.ui.centerY
import app.ui.setDebouncedClickListener as clicker
import app.ui.resolveColor as color
import app.ui.colorWithAlpha
import app.ui.dpF as dp
import app.ui.dpInt
import app.ui.getDrawableRes as drawable
import app.ui.fontWeight
import app.ui.gradientBorder
import app.ui.halfHeight
import app.ui.layoutAt
import app.ui.layoutAt as layoutChild
import app.ui.setMarginsDefaulted as margin
import app.ui.setMarginsDefaulted as margins
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.measuredFullWidth
import app.ui.createSolidRoundedDrawable as shapeDrawable
import app.ui.shapeableImageView
import app.ui.createSelectedStateDrawable as stateDrawable
import app.ui.textView

import com.google.android.material.imageview.ShapeableImageView
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.generation.GenerationResultActivity

import app.analytics.Analytics.logEvent
import i6.GenerationViewModel
import i6.ProgressThumbDrawable
import i6.loadingCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.ui.base.icon
import x5.LoadingDialog

import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class GenerationItemView(context: Context) : LifecycleViewGroup(context) {

    /**
     * The delegate is built from the view's context at construction, so the context must be a
     * ComponentActivity, and every row in that activity shares one GenerationViewModel instance.
     */
    private val viewModel: GenerationViewModel by (this.context as ComponentActivity).viewModels()

    @JvmField
    val statusText: AppCompatTextView = textView(init = HiddenLabelStyle)

    @JvmField
    val coverImage: ShapeableImageView = shapeableImageView(dpInt(44), dpInt(44), ShapeableImageStyle)

    @JvmField
    val titleView: AppCompatTextView = textView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        TitleTextStyle
    )

    @JvmField
    val subtitleView: AppCompatTextView = textView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        SubtitleTextStyle
    )

    @JvmField
    val iconView: AppCompatImageView = icon(2131230995, this) {
        margin(end = dpInt(-1))
        setImageDrawable(stateDrawable(drawable(2131230995), drawable(2131231043)))
        clicker(IconClickListener(this@GenerationItemView, context))
    }

    @JvmField
    val progressBar: SeekBar = SeekBar(context)

    init {
        with(progressBar) {
            // The bar has a fixed 180dp width, and onMeasure takes its full width off the
            // subtitle's space.
            layoutParams = ViewGroup.MarginLayoutParams(dpInt(180), ViewGroup.LayoutParams.WRAP_CONTENT)
            margin(end = dpInt(16))
            setPadding(0, 0, 0, 0)
            max = 100
            // Turned off on the row itself so the thumb, with the bar's padding zeroed, can draw
            // past the bar's edges instead of being clipped.
            this@GenerationItemView.clipChildren = false
            // Disabled so the user cannot drag it; progress comes only from the view model or
            // updateProgressState.
            isEnabled = false
            thumb = ProgressThumbDrawable().apply {
                setColor(color(2131099721))
            }
            progressDrawable = drawable(2131230844)
            // Keeps the thumb drawable's own progress in step with the bar's value.
            doOnProgressChanged(ThumbProgressListener(progressBar))
        }
        addView(progressBar)
        clicker(::itemClick)
    }

    override fun onReady() {
        // Observed with the row as lifecycle owner; values are ignored unless the bound item is
        // still processing, so a reused row showing a finished cover keeps its state.
        viewModel.progress.observe(this) { progress ->
            item?.takeIf {
                it.isProcessing()
            }?.also {
                progressBar.setProgress(progress, true)
            }
        }
    }

    private fun itemClick(view: View) {
        item?.apply {
            // Clicks on unfinished covers do nothing.
            if (isDone().not()) {
                return
            }
            logEvent("library_card_click", name, tag = tag())
            // With no audio path yet, a loading dialog is shown and loadingCoroutine runs in the
            // activity's lifecycleScope, so the context must also be a LifecycleOwner; otherwise
            // the result screen opens directly by id.
            if (audioPath().isEmpty()) {
                item?.let { current ->
                    val dlg = LoadingDialog(context)
                    dlg.message(2131886233)
                    dlg.show()
                    (context as LifecycleOwner).lifecycleScope.launch {
                        loadingCoroutine(dlg, current, this@GenerationItemView)
                    }
                }
            } else {
                GenerationResultActivity.start(context, id())
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val ct = coverImage
        val ln = ct.marginLeft
        // hf is the row height in local coordinates, because l, t, r and b are in the parent's
        // coordinates.
        val hf = b - t
        // The cover is pinned to the bottom: with hf 78, cover height 44 and bottom margin 8, its
        // top is 26.
        layoutChild(ln, hf - ct.measuredHeight - ct.marginBottom, Gravity.START, ct)

        // The status label sits right above the cover
        val sttText = statusText
        layoutChild(sttText.marginLeft, ct.top - sttText.measuredHeight, Gravity.START, sttText)

        val ht = ct.centerY
        val tit = titleView
        val sub = subtitleView
        // The title and subtitle are centered as a pair on the cover's vertical center, and both
        // start just past the cover's full width.
        tit.layoutAt(ct.measuredFullWidth, ht - (tit.measuredFullHeight + sub.measuredFullHeight) / 2)
        layoutChild(ct.measuredFullWidth, tit.bottom + sub.marginTop, Gravity.START, sub)

        val ic = iconView
        // The icon is centered on the whole row height at the end edge, while the progress bar
        // below is centered on the subtitle line.
        layoutChild(ic.marginRight, hf / 2 - ic.halfHeight, Gravity.END, ic)
        layoutChild(progressBar.marginRight, sub.centerY - progressBar.halfHeight, Gravity.END, progressBar)
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        // Every other child, including the progress bar, is measured first so the cover, icon and
        // bar sizes are known before the text widths are worked out.
        for (child in children.filter { it != titleView && it != subtitleView }) {
            measureChild(child, wSpec, hSpec)
        }
        val p = progressBar
        measureChildWithMargins(p, wSpec, 0, hSpec, 0)
        val ct = coverImage
        val vsWidth = ct.measuredFullWidth + iconView.measuredFullWidth
        // The title may use the width left after the cover and the icon.
        measureChildWithMargins(titleView, wSpec, vsWidth, hSpec, 0)

        // The subtitle shares its line with the progress bar, so the bar's full width is taken off
        // as well.
        val wLeft = vsWidth + p.measuredFullWidth
        measureChildWithMargins(subtitleView, wSpec, wLeft, hSpec, 0)
        // The height stacks the status label over the cover. For example, a 14px label with a 4px
        // bottom margin and a 44px cover with 8px top and bottom margins give 78, which is then
        // resolved against hSpec.
        val vsHeight = statusText.measuredFullHeight + ct.measuredFullHeight

        setMeasuredDimension(wSpec, View.resolveSize(vsHeight, hSpec))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selected rows get a 1dp outline in color -1 (opaque white as an ARGB int) with alpha
        // 0.6, drawn over the same rounded fill used when unselected.
        if (selected) {
            val cr = color(2131099728)
            val radius = dp(12)
            // Eight equal radii, so all four corners are rounded by 12dp.
            val rds = FloatArray(8) { radius }
            val drawable = shapeDrawable(rds, cr)
            val strokeColor = colorWithAlpha(-1, 0.6f)
            val strokeWidth = dpInt(1)
            val strokeRadius = dp(12)
            background = StrokeDrawable(drawable, strokeWidth, strokeRadius, strokeColor)
        } else {
            val cr = color(2131099728)
            val radius = dp(12)
            val rds = FloatArray(8) { radius }
            background = shapeDrawable(rds, cr)
        }
    }

    @JvmField
    var item: CoverEntity? = null

    companion object {

        @JvmStatic
        suspend fun updateProgressState(grp: GenerationItemView, entity: CoverEntity) {
            // Does nothing if the row is unbound or has been rebound to another entity.
            val it = grp.item ?: return
            if (it.id() != entity.id()) {
                return
            }

            // Acts only when a processing item turns into a done entity.
            if (!it.isProcessing() || !entity.isDone()) {
                return
            }
            // Stops the view model's progress job, then forces the bar to full; the 200ms delay
            // holds the caller so the final fill is visible.
            grp.viewModel.stopJob()
            grp.progressBar.setProgress(100, true)
            delay(200)
        }

        @JvmStatic
        fun bind(grp: GenerationItemView, v: CoverEntity) {
            grp.item = v
            val vm = grp.viewModel

            // Called on every bind, including for done items.
            vm.startProgress(v)
            val tv = grp.statusText
            /**                 1. processing
             *                  a. coverImg: visible
             *                  b. iconView: gone
             *                  c. progressBar: visible
             *                  d. statusText: visible
             * */

            /**                 3.done
            a. coverImg: visible
            b. iconView: visible
            c. progressBar: gone
            d. statusText: gone
             * */

            grp.isEnabled = !v.isProcessing()
            // While processing, the row is disabled and shows the progress bar in place of the
            // icon.
            grp.iconView.isVisible = !v.isProcessing()
            grp.progressBar.isVisible = v.isProcessing()

            // The status label stays visible for processing and not-yet-done items and hides only
            // when the item is done.
            tv.isVisible = !v.isDone()

            if (v.isProcessing()) {
                val colors = intArrayOf(
                    grp.color(2131099732),
                    grp.color(2131099734)
                )

                // Processing rows get a gradient border between the two colors, 1dp wide, with a
                // 12dp radius.
                val back = shapeDrawable(null, grp.color(2131099728))
                grp.background = back.gradientBorder(colors, dpInt(1), dp(12))
            } else {
                val cr = grp.color(2131099728)
                val radius = dp(12)
                val rds = FloatArray(8) { radius }
                grp.background = shapeDrawable(rds, cr)
            }

            if (v.isProcessing()) {
                tv.setText(2131886234)
                tv.setTextColor(grp.color(2131100517))
            } else if (!v.isDone() && !v.isProcessing()) {
                tv.setText(2131886240)
                tv.setTextColor(grp.color(2131100515))
            }
        }
    }

    private object TitleTextStyle : (TextView) -> Unit {
        override fun invoke(v: TextView) {
            v.margin(end = dpInt(10))
            v.setTextColor(-1)
            v.textSize = 12f
            v.fontWeight(600)
            // Long titles wrap to two lines and end with an ellipsis.
            v.maxLines = 2

            v.ellipsize = TextUtils.TruncateAt.END
        }
    }

    private object SubtitleTextStyle : (TextView) -> Unit {
        override fun invoke(v: TextView) {
            v.margin(top = dpInt(4), end = dpInt(10))
            v.setTextColor(v.color(2131100521))
            v.textSize = 10f
            v.fontWeight(400)
            // The subtitle stays on one line and ends with an ellipsis when too long.
            v.maxLines = 1
            v.ellipsize = TextUtils.TruncateAt.END
        }
    }

    private object HiddenLabelStyle : (TextView) -> Unit {
        override fun invoke(v: TextView) {
            v.margin(start = dpInt(10), bottom = dpInt(4))
            v.setText(2131886234)
            v.setTextColor(v.color(2131100521))
            v.textSize = 10f
            v.fontWeight(400)
            // The label stays hidden until bind decides its state.
            v.isVisible = false
        }
    }

    private object ShapeableImageStyle : (ShapeableImageView) -> Unit {
        override fun invoke(v: ShapeableImageView) {
            val dp10 = dpInt(10)
            v.margins(dp10, dpInt(8), dpInt(8), dpInt(8))
            v.scaleType = ImageView.ScaleType.CENTER_CROP
            v.roundCorners(dp(12))
            val stroke = dp(0.5)
            v.strokeWidth = stroke
            // The padding equals the stroke width rounded to whole pixels, so the image sits
            // inside the border; for example, 0.5dp at density 3 is 1.5px, which rounds to 2.
            val inset = v.strokeWidth.roundToInt()
            v.setPadding(inset, inset, inset, inset)
            val borderColor = v.color(2131100521)
            v.strokeColor = ColorStateList.valueOf(borderColor)
        }
    }

    private class ThumbProgressListener(private val p: SeekBar) :
        (SeekBar, Int, Boolean) -> Unit {
        override fun invoke(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val drable = p.thumb
            // Other thumb drawables are left untouched.
            if (drable is ProgressThumbDrawable) {
                drable.progress = progress
            }
        }

    }
}
