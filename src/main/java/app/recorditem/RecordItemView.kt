/*
 * A list row for one media record, showing a title, a detail line and a trailing overflow button.
 * The detail line is either a status subtitle with an optional spinning icon or an error notice.
 * bind stores the record and chooses which detail view and spinner are shown, while onMeasure and
 * onLayout place the children by hand from their margins. Tapping a completed row either saves a
 * record that has no local path, behind a loading dialog, or opens the player for it. The overflow
 * menu reads the stored item, so it shows nothing until bind has run.
 */
package app.recorditem

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cydetro.ralnerix.room.MediaRecord
import app.dialog.LoadingDialog
import app.ui.LifecycleViewGroup
import app.ui.applyActionBarItemBackground
import app.ui.applyRippleBackground
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.getCenterY
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.getWidthWithMargins
import app.ui.layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setMargins
import app.ui.toPxInt
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.play.PlayActivity
import kotlinx.coroutines.launch

class RecordItemView(context: Context) : LifecycleViewGroup(context) {

    /**
     * Set by bind and read by the row click and by ShowPopupMenuAction; while it is null, both of
     * them do nothing.
     */
    var item: MediaRecord? = null

    private val titleView = createCustomViewDefault(
        width = ViewGroup.LayoutParams.MATCH_PARENT,
        initializer = TitleTextInitializer
    )

    private val loadingIcon = createImageDefault(initializer = InvisibleImageInitializer)

    private val subtitleView = createCustomViewDefault(initializer = SubtitleTextInitializer)

    private val errorView = createCustomViewDefault(initializer = ErrorTextInitializer)

    /**
     * One full turn every 3 seconds at constant speed, repeating until stopRotation pauses it;
     * bind resumes or starts it while the record is processing.
     */
    private val rotationAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f).apply {
        duration = 3000
        interpolator = LinearInterpolator()
        repeatCount = ValueAnimator.INFINITE
    }

    /**
     * A fixed 44dp square whose click opens the record menu anchored on itself, for whichever item
     * is bound at the time of the tap.
     */
    private val moreButton = createImageDefault(
        initializer = {
            setImageResource(R.drawable.baseline_more_vert_24)
            scaleType = ImageView.ScaleType.CENTER
            applyActionBarItemBackground()
            setDebouncedClickListener(ShowPopupMenuAction(context, this, this@RecordItemView))
        },
        width = 44.toPxInt(),
        height = 44.toPxInt()
    )

    init {
        applyRippleBackground()
        setDebouncedClickListener {
            val recordItem = item
            // Rows that are still processing or that failed ignore taps.
            if (recordItem == null || !recordItem.isCompleted) return@setDebouncedClickListener
            // An empty localPath sends the record through SaveRecordJob first; otherwise the
            // player opens with the record id passed as the "id" extra.
            if (recordItem.localPath.isEmpty()) {
                val localItem = item
                if (localItem == null) {
                    return@setDebouncedClickListener
                }
                val context = context
                val dialog = LoadingDialog(context).apply {
                    setMessage(R.string.saving_to_public_folder)
                }
                dialog.show()
                // The job runs in this view's lifecycleScope, which the coroutines library cancels
                // when that lifecycle is destroyed.
                lifecycleScope.launch(block = SaveRecordJob(dialog, localItem, this@RecordItemView))
            } else {
                val context = context
                context.startActivity(Intent(context, PlayActivity::class.java).apply {
                    putExtra("id", recordItem.id)
                })
            }
        }
    }

    override fun onLifecycleCreated() {
    }

    /**
     * Pausing instead of ending keeps the animator resumable by bind, and resetting rotation to 0
     * stops a hidden or rebound icon from keeping a tilted angle.
     */
    fun stopRotation() {
        if (rotationAnimator.isRunning) {
            rotationAnimator.pause()
        }
        loadingIcon.rotation = 0f
    }

    fun bind(data: MediaRecord) {
        item = data
        titleView.text = data.name
        // The subtitle says the split is still running, or names the style it was made with.
        val style = styles.find { it.label == data.separationService }
        subtitleView.text = if (data.isProcessing) context.getString(R.string.separation_processing)
            else style?.let { context.getString(it.title) } ?: data.separationService
        // A record that is neither completed nor processing is treated as failed and shows the
        // error line instead of the subtitle.
        val shouldShowError = !data.isCompleted && !data.isProcessing
        if (shouldShowError) {
            subtitleView.setVisibility(View.GONE)
            loadingIcon.setVisibility(View.GONE)
            stopRotation()
            errorView.setVisibility(View.VISIBLE)
        } else {
            errorView.setVisibility(View.GONE)
            subtitleView.setVisibility(View.VISIBLE)
            loadingIcon.setVisibility(if (data.isProcessing) View.VISIBLE else View.GONE)
            if (data.isProcessing) {
                // A paused spinner resumes from its current angle, and a fresh one starts only if
                // it was never started, so rebinding a processing record keeps one continuous
                // rotation.
                val animator = rotationAnimator
                val isPaused = animator.isPaused
                if (isPaused) {
                    animator.resume()
                } else {
                    val isStarted = animator.isStarted
                    if (!isStarted) {
                        animator.start()
                    }
                }
            } else {
                stopRotation()
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The title is placed at its own left and top margins.
        val x = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        val y = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        titleView.layoutAligned(x, y, Gravity.START)
        // The subtitle starts after the spinner's slot
        val subtitleLeftMargin = (subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        // The subtitle's x is the spinner's width with margins plus the subtitle's left margin;
        // for example, 32px plus 16px gives 48.
        val baseX = loadingIcon.getWidthWithMargins() + subtitleLeftMargin
        // The subtitle's top sits below the title's bottom by the subtitle's top margin.
        val baseY = titleView.bottom + ((subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        subtitleView.layoutAligned(baseX, baseY, Gravity.START)
        // The error text takes the subtitle's vertical slot but starts at its own left margin;
        // bind keeps only one of the two visible.
        errorView.layoutAligned(
            (errorView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
            titleView.bottom + ((errorView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        if (loadingIcon.getVisibility() == View.VISIBLE) {
            // Spinner is vertically centred on the subtitle
            val startX = (subtitleView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
            // For example, a subtitle centre of 60 and a 24px-tall icon put the icon's top at 48.
            val startY = subtitleView.getCenterY() - loadingIcon.getMeasuredHalfHeight()
            loadingIcon.layoutAligned(startX, startY, Gravity.START)
        }
        // x is the row width minus the button's width with margins, so the button ends at the
        // row's right edge.
        moreButton.layoutAligned(r - l - moreButton.getWidthWithMargins(), 0, Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The button is measured first because the title's width allowance counts the button's
        // width with margins as already used.
        measureChild(moreButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(titleView, widthMeasureSpec, moreButton.getWidthWithMargins(), heightMeasureSpec, 0)
        measureChild(loadingIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(subtitleView, widthMeasureSpec, heightMeasureSpec)
        measureChild(errorView, widthMeasureSpec, heightMeasureSpec)
        val titleHeight = titleView.getHeightWithMargins()
        val subtitleHeight = subtitleView.getHeightWithMargins()
        val errorHeight = errorView.getHeightWithMargins()
        // The height is the title plus the taller of the subtitle and error rows, since only one
        // of them shows; for example, 40 + max(30, 36) = 76 before resolveSize applies the
        // parent's spec.
        val detailHeightCandidate = if (errorHeight > subtitleHeight) errorHeight else subtitleHeight
        val totalHeight = titleHeight + detailHeightCandidate
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(totalHeight, heightMeasureSpec))
    }

    /**
     * Search mode removes the overflow button from layout with GONE, and leaving search mode
     * restores it.
     */
    fun setInSearchMode(newMode: Boolean) {
        val visibility = if (newMode) View.GONE else View.VISIBLE
        moreButton.setVisibility(visibility)
    }

    /**
     * bind matches each record's separationService against these labels to choose a title.
     */
    companion object {
        /** The styles the separation guide offers, the first being the default. */
        val styles = listOf(
            SeparationStyle("vocals_accompaniment", R.string.separation_style_standard, R.string.separation_style_standard_desc),
            SeparationStyle("vocals_accompaniment_hq", R.string.separation_style_fine, R.string.separation_style_fine_desc),
        )
    }

    private object TitleTextInitializer : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                setMargins(16.toPxInt(), 16.toPxInt(), 16.toPxInt())
                setTextColor(Color.WHITE)
                setTextSize(14f)
            }
        }
    }

    private object InvisibleImageInitializer : Function1<ImageView, Unit> {
        override fun invoke(view: ImageView) {
            view.apply {
                setMargins(top = 8.toPxInt(), right = 8.toPxInt())
                setImageResource(R.drawable.ic_progress_spinner)
                // The spinner starts hidden, and bind shows it only while the record is
                // processing.
                setVisibility(View.GONE)
            }
        }
    }

    private object SubtitleTextInitializer : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                setMargins(16.toPxInt(), 8.toPxInt(), 16.toPxInt(), 12.toPxInt())
                val color = resolveColor(R.color.cardDetailColor)
                setTextColor(color)
                setTextSize(12f)
            }
        }
    }

    private object ErrorTextInitializer : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                setMargins(16.toPxInt(), 8.toPxInt(), 16.toPxInt(), 12.toPxInt())
                val color = resolveColor(R.color.cardDetailColor)
                setTextColor(color)
                setTextSize(12f)
                // This overrides the cardDetailColor set above, so the error line gets its own
                // text colour.
                setTextColor(Color.parseColor("#EA5845"))
                setText(R.string.error_encoding)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.baseline_error_24, 0, 0, 0)
                setCompoundDrawablePadding(8.toPxInt())
                setVisibility(View.GONE)
            }
        }
    }
}
