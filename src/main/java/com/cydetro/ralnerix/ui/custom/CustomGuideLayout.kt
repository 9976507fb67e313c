/*
 * Builds a guide screen with a cover image, a headline, a hint text and a list of three menu
 * entries whose actions work on the hosting activity. Placement depends on isRtl. In RTL the
 * headline is placed against the icon's bottom and the hint is not positioned, and otherwise the
 * hint sits centered at the top with the headline below it. The list always goes under the
 * headline and is measured last, getting the height left after the views above it.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.more.MenuItems
import app.ui.isRtl
import guide.GuideAction
import guide.MenuAdapter
import app.ui.dp
import app.ui.marginHeight
import app.ui.bottomWithMargin as outerBottom
import app.ui.outerHeight
import app.ui.layoutAt as placeChild
import app.ui.recyclerView
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import app.ui.imageView
import app.ui.base.createTitleView as labelView

class CustomGuideLayout(context: Context) : ViewGroup(context) {
    /**
     * Handed to MenuAdapter by RecyclerStyler; each entry pairs a text, an icon and the action
     * stored as its target.
     */
    private val sections: Array<MenuItems> = arrayOf(
        MenuItems(textRes = R.string.ralnerix_custom_voice_guide_create, iconRes = R.drawable.guide_create_icon, target = CloseGuideAction(context)),
        MenuItems(textRes = R.string.ralnerix_custom_voice_guide_record, iconRes = R.drawable.guide_record_icon, target = RecordGuideAction(context)),
        MenuItems(textRes = R.string.ralnerix_custom_voice_guide_import, iconRes = R.drawable.guide_import_icon, target = PasteGuideAction(context)),
    )
    private val iconView: AppCompatImageView = imageView(R.drawable.voice_cover_background)
    private val hintView: AppCompatTextView = labelView(R.string.ralnerix_custom_voice_generate_hints)
    private val footerView: AppCompatTextView =
        textView(style = HeadlineStyler)
    /**
     * The styler reads sections, and property initializers run in declaration order, so sections
     * must stay declared above this line or the adapter would receive null.
     */
    private val recyclerView: RecyclerView =
        recyclerView(style = RecyclerStyler())

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeChild(iconView.marginLeft, iconView.marginTop, Gravity.START, iconView)
        if(isRtl){
            // The y value is the icon's bottom with margin, minus the footer's outer height, plus
            // its top margin: an icon bottom of 200, outer height 60 and margin 24 give 164.
            placeChild(0, iconView.outerBottom() - footerView.outerHeight() + footerView.marginTop, Gravity.CENTER_HORIZONTAL, footerView)
        }else{
            // Only this branch places hintView, matching onMeasure, which counts the hint only
            // when not RTL.
            placeChild(0,0, Gravity.CENTER_HORIZONTAL, hintView)
            placeChild(footerView.marginLeft, hintView.bottom + footerView.marginTop, Gravity.START, footerView)
        }
        // Depends on footerView.bottom, so it must run after the footer is placed in either
        // branch.
        placeChild(0, footerView.bottom + recyclerView.marginTop, Gravity.START, recyclerView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The recycler is skipped here because its height depends on the measured heights of the
        // views above it.
        for(child in children.filter { it != recyclerView }) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        // This height is reserved as heightUsed for the recycler: a hint of 40 and a footer of 60
        // reserve 100 when not RTL, and only the footer's height is reserved in RTL, while the
        // icon is never counted.
        val h = if(isRtl) footerView.marginHeight() else hintView.marginHeight() + footerView.marginHeight()
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, h)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private object HeadlineStyler : (TextView) -> Unit {
        override fun invoke(p1: TextView) {
            // The 24dp top margin and 16dp left margin are read back by onLayout when placing the
            // footer.
            p1.setMargins(16.dp, 24.dp, 0, 0)
            p1.setText(R.string.custom_voice_guide_headline)
            p1.setTextColor(Color.WHITE)
            p1.setTextSize(32f)
            p1.setFontWeight(600)
        }
    }

    private inner class RecyclerStyler : (RecyclerView) -> Unit {
        override fun invoke(recycler: RecyclerView) {
            recycler.setPadding(16.dp, 30.dp, 16.dp, 16.dp)
            // Turning off clipping lets list items scroll through the padded area instead of being
            // cut at the padding edge.
            recycler.clipToPadding = false
            recycler.adapter = MenuAdapter(sections)
        }
    }

    /**
     * Acts on the context captured at construction, not the invoke argument. It does nothing
     * unless that is a ZenvoNixActivity.
     */
    private class CloseGuideAction(private val context: Context) : (Context) -> Unit {
        /**
         * The p1 argument is ignored.
         */
        override fun invoke(p1: Context) {
            (context as? ZenvoNixActivity)?.dismissGuide()
        }
    }

    private class RecordGuideAction(private val context: Context) : (Context) -> Unit {
        override fun invoke(p1: Context) {
            (context as? ZenvoNixActivity)?.run {
                dismissGuide()
                val intent = Intent(context, RecordActivity::class.java)
                launcher.launch(intent)
            }
        }
    }

    private class PasteGuideAction(private val context: Context) : (Context) -> Unit {
        override fun invoke(p1: Context) {
            (context as? ZenvoNixActivity)?.run {
                // The flag is set before PASTE is emitted, so code reacting to the action can
                // already see it as true.
                viewModel.pasteRequested = true
                viewModel.actions.emit(GuideAction.PASTE)
            }
        }
    }
}
