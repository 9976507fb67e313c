/*
 * Draws one list row for a separation record as a hand-laid-out view group: a title across the
 * top, then either a subtitle with an optional spinning icon in front of it or a red error line,
 * and a square search icon at the right edge. bind picks which of these are visible and drives the
 * spin animation from the record's valid and processing flags. onMeasure sizes the search icon
 * first because the title gets the width left beside it, and onLayout then places each child from
 * those measured sizes. Tapping the row either opens PlayActivity or shows a loading dialog while
 * fetchSource runs.
 */
package com.cydetro.ralnerix.ui.separation

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import com.cydetro.common.LifecycleViewGroup
import dialogs.LoadingDialog
import kotlinx.coroutines.launch
import com.cydetro.ralnerix.room.MediaRecord as SeparationRecord
import app.ui.centerY
import app.ui.resolveColor as color
import app.ui.dp2
import app.ui.halfHeight
import app.ui.imageView
import app.ui.layoutAt as layout
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.applyActionBarItemBackground as setIconRipple
import app.ui.setMarginsDefaulted as setMargins
import app.ui.applyRippleBackground as setRipple
import app.ui.textView

class RecordItemView(context: Context) : LifecycleViewGroup(context) {

    /**
     * Last record passed to bind; the row click reads it and does nothing while it is null.
     */
    var item: SeparationRecord? = null

    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT) {
        setMargins(16.dp2(), 16.dp2(), 16.dp2())
        setTextColor(Color.WHITE)
        setTextSize(14f)
    }

    private val loadingIcon = imageView {
        setMargins(top = 8.dp2(), right = 8.dp2())
        setImageResource(R.drawable.record_processing)
        visibility = View.GONE
    }

    private val subtitleView = textView {
        setMargins(16.dp2(), 8.dp2(), 16.dp2(), 12.dp2())
        setTextColor(color(R.color.tertiary_text_color))
        setTextSize(12f)
    }

    private val errorView = textView {
        setMargins(16.dp2(), 8.dp2(), 16.dp2(), 12.dp2())
        setTextColor(color(R.color.tertiary_text_color))
        setTextSize(12f)
        setTextColor(Color.parseColor("#EA5845"))
        setText(R.string.warning_transform_error)
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bottom_album_error, 0, 0, 0)
        compoundDrawablePadding = 8.dp2()
        visibility = View.GONE
    }

    /**
     * One full turn every 3000 ms at constant speed, repeating until paused; it rotates
     * loadingIcon only.
     */
    private val rotationAnimator = ObjectAnimator.ofFloat(
        loadingIcon,
        "rotation",
        0f,
        360f
    ).apply {
        duration = 3000
        interpolator = LinearInterpolator()
        repeatCount = ObjectAnimator.INFINITE
    }

    /**
     * Pauses rather than cancels, so bind can later resume the same animator; the rotation is
     * zeroed so a hidden or reused icon does not stay tilted.
     */
    private fun resetRotation() {
        if (rotationAnimator.isRunning) rotationAnimator.pause()
        loadingIcon.rotation = 0f
    }

    fun bind(data: SeparationRecord) {
        item = data

        // Error state only when the record is neither valid nor processing; a processing record
        // shows the spinner even if it is not yet valid.
        if (!data.isValid() && !data.isProcessing()) {
            subtitleView.visibility = View.GONE
            loadingIcon.visibility = View.GONE
            resetRotation()
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
            subtitleView.visibility = View.VISIBLE
            // ZERO is 0, the same value as View.VISIBLE.
            loadingIcon.visibility = if (data.isProcessing()) ZERO else View.GONE
            if (data.isProcessing()) {
                // A paused animator is resumed from where it stopped; start is called only when it
                // was never started, so a running spin is not restarted on every bind.
                if (rotationAnimator.isPaused) rotationAnimator.resume() else if (!rotationAnimator.isStarted) rotationAnimator.start()
            } else {
                resetRotation()
            }
        }
    }

    override fun onReady() {
    }

    fun setInSearchMode(searchMode: Boolean) {
        searchIcon.visibility = if (searchMode) View.GONE else View.VISIBLE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleView.layout((titleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, (titleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0, Gravity.START)

        // The subtitle is shifted right by the spinner's measured width plus margins and placed
        // below the title's bottom edge, so it must be laid out after titleView.
        subtitleView.layout(
            ((subtitleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) + loadingIcon.measuredWidthWithMargins,
            ((subtitleView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + titleView.bottom,
            Gravity.START
        )

        errorView.layout(
            (errorView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            ((errorView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + titleView.bottom,
            Gravity.START
        )
        // The spinning icon sits in front of the subtitle, aligned to it vertically.
        if (loadingIcon.visibility == View.VISIBLE)
            // Centres the icon on the subtitle's vertical midpoint, which is why this follows
            // subtitleView.layout.
            loadingIcon.layout(
                (subtitleView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
                subtitleView.centerY - loadingIcon.halfHeight,
                Gravity.START
            )
        // Right edge of the row minus the icon's width with margins, so the icon ends flush with
        // the right side.
        searchIcon.layout(r - l - searchIcon.measuredWidthWithMargins, 0, Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(searchIcon, widthMeasureSpec, heightMeasureSpec)
        // The search icon's width with margins counts as used width, so the title wraps in the
        // space left of it; on a 360dp row the title gets 360 − 44dp minus its own margins.
        measureChildWithMargins(titleView, widthMeasureSpec, searchIcon.measuredWidthWithMargins, heightMeasureSpec, 0)
        measureChild(loadingIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(errorView, widthMeasureSpec, heightMeasureSpec)
        // Height is the title plus the taller of subtitle and error text, so the row keeps one
        // height when bind swaps between them.
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(titleView.measuredHeightWithMargins + Math.max(subtitleView.measuredHeightWithMargins, errorView.measuredHeightWithMargins), heightMeasureSpec)
        )
    }

    private val searchIcon = imageView(44.dp2(), 44.dp2()) {
        setImageResource(R.drawable.fg_separation_search_selector)
        scaleType = ImageView.ScaleType.CENTER
        setIconRipple()
        // The handler gets the context, the icon and this row.
        onClick(ActionIconClick(context, this, this@RecordItemView))
    }

    companion object {
        const val ZERO = 0
    }

    init {
        setRipple()
        // Opens the player when the source path is known, otherwise loads the source first.
        onClick {
            val record = item
            // Null or invalid records ignore the tap.
            if (record?.isValid() == true) {
                if (record.path().isEmpty()) {
                    val dataTemp = item
                    if (dataTemp != null) {
                        val progressDialog = LoadingDialog(getContext()).apply { setMessage(R.string.tip_separation_loading) }
                        progressDialog.show()
                        // The coroutine runs in this view's lifecycleScope; fetchSource receives
                        // the open dialog, the record and this row.
                        lifecycleScope.launch { fetchSource(progressDialog, dataTemp, this@RecordItemView) }
                    }
                } else {
                    getContext().startActivity(
                        Intent(getContext(), PlayActivity::class.java).apply {
                            // PlayActivity receives only the record id, under the key "id".
                            putExtra("id", record.id())
                        }
                    )
                }
            }
        }
    }
}
