/*
 * Stacks the vocal card above the singer cover and fills both from the sing test's match. It
 * watches the same view model the activity uses to pick its page, starting in onReady. Measuring
 * sums the children's heights, and layout places the cover under the card.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest.result

import android.content.Context
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.dp
import app.ui.layoutAt
import app.ui.measuredHeightWithMargins
import app.ui.setMarginsDefaulted
import com.bumptech.glide.Glide
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.ralnerix.ui.myvoice.match.singtest.VocalCardLayout
import com.cydetro.ralnerix.ui.myvoice.match.singtest.result.singer.SingerCoverView
import kotlin.math.roundToInt
import recording.RecordingViewModel

/**
 * The sing test's result under the title: the vocal card with the matched voice and its score,
 * then the singer of that voice.
 */
class SingTestResultContainer(context: Context) : LifecycleViewGroup(context) {

    /**
     * Resolved lazily from the hosting activity, which must be a ComponentActivity, so it is the
     * activity's instance and not a new one.
     */
    private val viewModel: RecordingViewModel by (this.context as ComponentActivity).viewModels()

    private val vocalCard = VocalCardLayout(context).apply {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setMarginsDefaulted(left = dp(16), top = dp(16), right = dp(16))
    }.also { addView(it) }

    private val singerCover = SingerCoverView(context).apply {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setMarginsDefaulted(left = dp(16), top = dp(24))
    }.also { addView(it) }

    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onReady() {
        // A null match, or one without data, leaves the views as they were.
        viewModel.match.observe(this) { match ->
            val info = match?.data ?: return@observe
            vocalCard.labelText2.text = info.modelName
            // The similarity runs from 0 to 1 and shows as a score out of 100.
            vocalCard.valueText.text = (info.similarity * 100).roundToInt().toString()
            singerCover.title.text = info.modelName
            // Loading into the same view cancels any earlier request for it, so a newer match
            // replaces the picture.
            Glide.with(singerCover.cover).load(info.avatarUrl).into(singerCover.cover)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each child is measured against the full width with nothing used yet, and
        // measureChildWithMargins takes its margins off.
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        // Height is the children's total with margins, resolved against the spec. For example, a
        // card of 120 with a top margin of 16 and a cover of 80 with a top margin of 24 give 240.
        setMeasuredDimension(widthMeasureSpec, resolveSize(children.sumOf { it.measuredHeightWithMargins }, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        vocalCard.layoutAt(vocalCard.marginLeft, vocalCard.marginTop)
        // The cover's top depends on the card's bottom, so the card has to be laid out first.
        singerCover.layoutAt(singerCover.marginLeft, vocalCard.bottom + singerCover.marginTop)
    }
}
