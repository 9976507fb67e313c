/*
 * A scrolling home screen that stacks a header (title, gradient label, cover image, icons), a
 * voice picker row, a category strip and a cover list, all positioned by hand in onMeasure and
 * onLayout. The init block wires these views to the shared activity view model, the VIP status and
 * two database flows, all tied to the hosting activity's lifecycle. The cover flow starts
 * auto-play once for the first ready cover, or keeps polling while it is still generating. Results
 * of a generation show a progress bottom sheet, which is kept in sheetDialog so a later failure
 * can dismiss it.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.graphics.TypefaceCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.NestedScrollLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import app.util.setValueIfChanged as postValueIfChanged
import app.payment.VipManager
import app.paywall.PaywallHelper
import audiosample.AudioExampleView as FileSheetView
import audiosample.LoadingSpinnerView as ProgressSheetView
import app.ui.main.MainViewModel as HomeViewModel
import app.ui.GradientTypefaceSpan
import app.ui.applyActionBarItemBackground
import app.ui.layoutAt as autoLayout
import app.ui.getHeightWithMargins
import app.ui.getStringRes
import app.ui.getWidthWithMargins
import app.ui.imageView
import app.ui.launchInViewScope as launchInView
import app.ui.recyclerView
import app.ui.resize
import app.ui.resizeFloat
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setTextStyle
import app.ui.textView
import app.ui.base.DialogHelpers
import app.ui.coverRecyclerView

@SuppressLint("SourceLockedOrientationActivity")
class HomeDetailLayout(context: Context) : NestedScrollLayout(context) {

    /**
     * The host context must be a ComponentActivity, so this layout shares the activity's view
     * model; the cast throws for any other context, and the lazy delegate only resolves on the
     * first access in init.
     */
    val viewModel by (this.context as ComponentActivity).viewModels<HomeViewModel>()

    // Makes sure the first ready cover is handled only once
    internal val autoPlayCount = AtomicInteger(0)

    private val coverView = imageView {
        setMargins(top = resize(38))
        setImageResource(R.drawable.img_home_cover)
    }

    private val titleView = textView {
        setMargins(
            start = resize(16),
            top = resize(44)
        )
        setText(R.string.home_title)
        setTextStyle(28f, R.color.text_primary, 700)
    }

    private val labelView = textView {
        setMargins(
            start = resize(16)
        )
        text = getLabelSpan()
    }

    /**
     * Builds one string from two resources with a span over each part, so both sizes and styles
     * sit on a single line. For example, if label1 has 5 chars and label2 has 9, the spans cover
     * 0..5 and 5..14.
     */
    private fun getLabelSpan(): Spannable {
        val label1 = getStringRes(R.string.aicode_female_name_layout)
        val label2 = getStringRes(R.string.indonesia_name_layout)
        val fullText = "$label1$label2"

        val spannable = SpannableString(fullText)
        // The first part is bold at 32 with the gradient colour array; INCLUSIVE_EXCLUSIVE extends
        // it over text inserted at its start.
        spannable.setSpan(
            GradientTypefaceSpan(
                colors = context.resources.getIntArray(R.array.text_gradient),
                textSize = 32.resizeFloat(),
                typeface = TypefaceCompat.create(context, Typeface.DEFAULT, Typeface.BOLD),
                text = label1
            ), 0, label1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The second part uses the same colour twice, which gives a flat gradient, at normal
        // weight and size 28; EXCLUSIVE_INCLUSIVE extends it over text appended at the end.
        spannable.setSpan(
            GradientTypefaceSpan(
                colors = intArrayOf(
                    resolveColor(R.color.text_primary),
                    resolveColor(R.color.text_primary)
                ),
                textSize = 28.resizeFloat(),
                typeface = TypefaceCompat.create(context, Typeface.DEFAULT, Typeface.NORMAL),
                text = label2
            ), label1.length, fullText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    private val actionIcon = imageView {
        setMargins(
            top = resize(10),
            end = resize(10)
        )
        resize(6).run {
            setPadding(this, this, this, this)
        }

        setImageResource(R.drawable.ic_share_feedback)
        applyActionBarItemBackground()

        setDebouncedClickListener(ProIconClick(this))
    }

    /**
     * The padding enlarges the touch area, and the negative top margin (half the padding, integer
     * division, e.g. 27 gives -13) shifts the icon up so its visible drawable stays level with
     * hintView, which onLayout uses as its anchor.
     */
    private val sideIcon = imageView {
        resize(10).let {
            setMargins(
                top = -(it / 2),
                end = resize(6)
            )
            setPadding(it, it, it, it)
        }

        setImageResource(R.drawable.ic_luck_default)
        setDebouncedClickListener(PromoClick(context))
    }

    private val hintView = textView {
        setMargins(
            start = resize(16),
            top = resize(24)
        )
        setTextStyle(18f, R.color.text_primary, 500)
        setText(R.string.select_your_voice)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down_voice, 0, 0, 0)
        compoundDrawablePadding = resize(2)
    }

    /**
     * Added to this layout explicitly here so that onMeasure and onLayout see it as a child.
     */
    private val actionButton = FilePreviewRow(context).apply {
        setMargins(
            start = resize(16),
            top = resize(12),
            end = resize(16)
        )
        this@HomeDetailLayout.addView(this)

        setDebouncedClickListener {
            DialogHelpers.showBottomSheet(FileSheetView(context), 3)
        }
    }

    private val tipView = textView {
        setMargins(
            start = resize(16),
            top = resize(26)
        )
        setTextStyle(18f, R.color.text_primary, 500)
        setText(R.string.create_now_to_get_app)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tip_now, 0, 0, 0)
        compoundDrawablePadding = resize(2)
    }

    private val thumbnailAdapter = TagListAdapter()
    /**
     * Without clipToPadding the items scroll through the 12px start padding instead of being cut
     * off at it.
     */
    private val thumbnailList = recyclerView(height = ViewGroup.LayoutParams.WRAP_CONTENT) {
        setPadding(
            resize(12), resize(12), 0, resize(16)
        )

        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = thumbnailAdapter

        clipToPadding = false
        addItemDecoration(ThumbnailItemDecoration())
    }

    private val coverAdapter = RecordingAdapter()
    private val coverList = coverRecyclerView(coverAdapter).apply {
        overScrollMode = View.OVER_SCROLL_NEVER
        setPadding(
            resize(10),
            resize(4),
            resize(10),
            resize(80)
        )
    }

    /**
     * Gives the nested scroll parent coverList as the inner list that receives scroll after the
     * header.
     */
    override fun getNestedScrollingChildView(): RecyclerView {
        return coverList
    }

    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        (context as LifecycleOwner).apply {
            // Observers use the activity as lifecycle owner, so they stop delivering when the
            // activity stops and are removed when it is destroyed.
            viewModel.voices.observe(this) {
                coverAdapter.submitList(it)
            }

            // Only a non-null result is handled; the failure branch writes null back, which stops
            // the same failure from being handled again.
            viewModel.result.observe(this) {
                if (it != null) {
                    when {
                        it.isCancelled -> {
                            // The sheet is kept in sheetDialog so the failure branch can dismiss
                            // it later.
                            sheetDialog = DialogHelpers.showBottomSheet(ProgressSheetView(context), 2)
                            sheetDialog?.show()
                        }

                        it.isSuccess -> {
                            // The ready cover arrives through the cover table below.
                        }

                        else -> {
                            sheetDialog?.dismiss()
                            // Only this code shows the network toast; other failures just close
                            // the sheet.
                            if (it.code == 1906) {
                                ToastUtils.show(this@HomeDetailLayout, R.string.not_connect_to_network)
                            }
                            viewModel.result.postValueIfChanged(null)
                        }
                    }
                }
            }

            // When the selected category has type "my_voice", the strip jumps back to its first
            // item.
            viewModel.categories.observe(this) {
                thumbnailAdapter.submitList(it)
                it.forEach { item ->
                    if (item.selected && item.type == "my_voice")
                        thumbnailList.scrollToPosition(0)
                }
            }

            // flowWithLifecycle collects only while the activity is at least STARTED and restarts
            // the collection when it becomes STARTED again.
            lifecycleScope.launch {
                RalneRixDatabase.instance.coverDao().observeCovers()
                    .flowWithLifecycle(lifecycle)
                    .collect { list ->
                        val song = list.getOrNull(0) ?: return@collect
                        // Only the first row is checked. Auto-play happens only while the counter
                        // is still 0; the increment comes before launching, so later emissions of
                        // the same ready row fall through to the generating check.
                        if (autoPlayCount.get() <= 0 && song.isReady()) {
                            autoPlayCount.getAndIncrement()
                            (this@HomeDetailLayout.context as? LifecycleOwner)?.lifecycleScope?.launch {
                                OnGenerationSuccessCoroutine(song)
                            }
                        } else if (song.isGenerating()) {
                            // Each refresh writes the row again, so the poll repeats until it is
                            // ready.
                            lifecycleScope.launch { RollStatusCoroutine(song) }
                        }
                    }
            }

            // The action icon shows for false or null and is hidden only when the status is true.
            VipManager.vipStatus.observe(this) {
                actionIcon.isVisible = it != true
                if (it == true) {
                    PaywallHelper.onVipActive()
                }
            }

            lifecycleScope.launch {
                RalneRixDatabase.instance.voiceDao().observeVoices()
                    .flowWithLifecycle(lifecycle)
                    .collect {
                        viewModel.onVoicesUpdated(it)
                    }
            }
        }
    }

    /**
     * Order matters: each view is placed below the bottom (or, for sideIcon, at the top) of a view
     * laid out earlier in this pass, so moving a block above its anchor would read that anchor's
     * position from the previous layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleView.apply {
            val params = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, params?.topMargin ?: 0, Gravity.START)
        }
        labelView.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, titleView.bottom + (params2?.topMargin ?: 0), Gravity.START)
        }
        actionIcon.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            // With Gravity.END the horizontal value passed is the right margin, unlike the START
            // views, which get their left margin.
            autoLayout(params?.rightMargin ?: 0, params2?.topMargin ?: 0, Gravity.END)
        }
        coverView.apply {
            // Cover image starts at 76% of the width left next to it
            val position = ((right - left - getWidthWithMargins()) * 0.76).roundToInt()
            val params = layoutParams as? MarginLayoutParams
            autoLayout(position, params?.topMargin ?: 0, Gravity.START)
        }
        hintView.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, labelView.bottom + (params2?.topMargin ?: 0), Gravity.START)
        }
        sideIcon.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.rightMargin ?: 0, hintView.top + (params2?.topMargin ?: 0), Gravity.END)
        }
        actionButton.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, hintView.bottom + (params2?.topMargin ?: 0), Gravity.START)
        }
        tipView.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, actionButton.bottom + (params2?.topMargin ?: 0), Gravity.START)
        }
        thumbnailList.apply {
            val params = layoutParams as? MarginLayoutParams
            val params2 = layoutParams as? MarginLayoutParams
            autoLayout(params?.leftMargin ?: 0, tipView.bottom + (params2?.topMargin ?: 0), Gravity.START)
        }

        // coverList fills the space below the category strip; its height comes from onMeasure.
        coverList.apply {
            val leftMarginValue = (layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
            val topMarginValue = (layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            autoLayout(leftMarginValue, thumbnailList.bottom + topMarginValue, Gravity.START)
        }
    }

    /**
     * Every child except coverList is measured first against the full specs, so their measured
     * heights are known before coverList's remaining height is computed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.filter {
            it != coverList
        }.forEach {
            measureChildWithMargins(
                it,
                widthMeasureSpec,
                0,
                heightMeasureSpec,
                0
            )
        }

        val categoryHeight = thumbnailList.getHeightWithMargins()

        // 计算剩余高度
        val occupiedHeight = categoryHeight + tipView.getHeightWithMargins()

        // The heights of the category strip and tip row are passed as height already used, so
        // coverList's available height shrinks by that amount; for example, if the strip takes 160
        // and the tip 70, 230 is subtracted from the parent height.
        measureChildWithMargins(coverList, widthMeasureSpec, 0, heightMeasureSpec, occupiedHeight)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Shared between the result observer's branches: set when a cancelled result shows the
     * progress sheet and dismissed on a failed result; it stays null until the first cancelled
     * result arrives.
     */
    var sheetDialog: BottomSheetDialog? = null
}
