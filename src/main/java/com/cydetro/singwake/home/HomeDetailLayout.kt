/*
 * Builds the home screen's detail panel as a hand-measured ViewGroup. It stacks a header (title,
 * gradient subtitle, cover image, VIP badge), a create section with a help icon and an upload
 * card, then an import heading above a two-column song grid. The init block wires it to the
 * activity's VoiceViewModel, the cover database and VipManager. Song lists fill the grid, state
 * changes open or close a waiting bottom sheet or show a cover, and the first completed cover row
 * is loaded once. onLayout places views top-down, so each child's position reads the bounds of a
 * view laid out before it.
 */
package com.cydetro.singwake.home

import adapter.SongAdapter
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
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import billing.VipManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.common.toast
import com.cydetro.singwake.R
import com.cydetro.singwake.upload.UploadOptionsLayout
import com.cydetro.singwake.upload.UploadWaitingLayout
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import livedata.update
import app.ui.GradientTypefaceSpan as GradientTextSpan
import app.ui.applyPressEffect as applyClickFeedback
import app.ui.applySystemBarMargins as applySystemInsets
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.imageView
import app.ui.launchInViewScope as launch
import app.ui.layoutAt as layoutGravity
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.setDebouncedClickListener as onClick
import app.ui.recyclerView
import app.ui.setMarginsDefaulted as setMargins
import app.ui.getStringRes as string
import app.ui.textSize
import app.ui.textView
import viewmodel.VoiceViewModel
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

@SuppressLint("SourceLockedOrientationActivity")
class HomeDetailLayout(ctx: Context) : ViewGroup(ctx) {
    /**
     * Scoped to the hosting activity, so the same VoiceViewModel instance is shared with the
     * activity; the cast requires ctx to be a ComponentActivity.
     */
    private val viewModel by (context as ComponentActivity).viewModels<VoiceViewModel>()
    /**
     * Gates the database collector so CoverLoader.load starts at most once per instance; it is
     * only ever incremented here.
     */
    private val loadCounter = AtomicInteger(0)
    /**
     * Holds the sheet shown on an error state so the fallback branch can dismiss it; each new
     * error sheet replaces the reference.
     */
    private var bottomSheet: BottomSheetDialog? = null

    private val coverImage = imageView {
        setMargins(top = 38.dp)
        setImageResource(R.drawable.ic_dream)
        applySystemInsets(top = true)
    }

    private val titleView = textView {
        setMargins(left = 16.dp, top = 44.dp)
        setText(2131886187)
        textSize(28f, R.color.color_text_main, 700)
        applySystemInsets(top = true)
    }

    private val subtitleView = textView {
        setMargins(left = 16.dp)
        text = labelSpan
    }

    private val vipBadge = imageView {
        setMargins(top = 10.dp, right = 10.dp)
        val pad = 6.dp
        setPadding(pad, pad, pad, pad)
        setImageResource(R.drawable.ic_vip)
        applyClickFeedback()
        applySystemInsets(top = true)
        onClick(VipBadgeClickListener(this))
    }

    private val helpIcon = imageView {
        val pad = 10.dp
        // With 10.dp padding the top margin is -5.dp, and onLayout adds it to createButton.top, so
        // the padded icon starts 5.dp above the button.
        setMargins(top = -(pad / 2), right = 6.dp)
        setPadding(pad, pad, pad, pad)
        setImageResource(R.drawable.ic_help)
        onClick(HelpClickListener(ctx))
    }

    private val createButton = textView {
        setMargins(left = 16.dp, top = 24.dp)
        textSize(18f, R.color.color_text_main, 500)
        setText(2131886256)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_item, 0, 0, 0)
        compoundDrawablePadding = 2.dp
    }

    /**
     * Unlike the other children, the card adds itself to this ViewGroup here; a click opens a
     * bottom sheet whose options layout closes the dialog through its dismiss callback.
     */
    private val uploadCard = UploadCardLayout(ctx).apply {
        setMargins(left = 16.dp, top = 12.dp, right = 16.dp)
        this@HomeDetailLayout.addView(this)
        onClick {
            val dialog = BottomSheetDialog(ctx, 2131952365)
            val layout: BaseSheetLayout = UploadOptionsLayout(ctx)
            layout.setDismissCallback { dialog.dismiss() }
            dialog.setContentView(layout)
            dialog.setCancelable(true)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.W = true
            dialog.show()
        }
    }

    private val importButton = textView {
        setMargins(left = 16.dp, top = 26.dp)
        textSize(18f, R.color.color_text_main, 500)
        setText(2131886488)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_music, 0, 0, 0)
        compoundDrawablePadding = 2.dp
    }

    private val adapter = SongAdapter(ctx)
    private val recyclerView = recyclerView {
        setMargins(left = 10.dp, top = 22.dp, right = 10.dp)
        this.adapter = this@HomeDetailLayout.adapter
        overScrollMode = View.OVER_SCROLL_NEVER
        // Two columns, so songs fill the grid row by row in pairs.
        layoutManager = GridLayoutManager(ctx, 2)
        addItemDecoration(SongItemDecoration())
    }

    /**
     * Rebuilt on every read. The label and the site text are joined, and each part gets its own
     * span: a bold 32dp gradient from R.array.linear_gradient, then a normal 28dp span whose two
     * stops are both the main text colour. With label "AB" and site "xyz", the spans cover [0,2)
     * and [2,5). The exclusive flags on both sides of the boundary mean text inserted exactly
     * there gets neither span.
     */
    private val labelSpan: Spannable
        get() {
            val labelText = string(R.string.home_label)
            val siteText = string(R.string.app_url)
            val full = labelText + siteText
            val span = SpannableString(full)
            val colors = context.resources.getIntArray(R.array.linear_gradient)
            span.setSpan(
                GradientTextSpan(
                    colors,
                    32.dpF,
                    TypefaceCompat.create(context, Typeface.DEFAULT, Typeface.BOLD),
                    labelText
                ),
                0,
                labelText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                GradientTextSpan(
                    intArrayOf(color(R.color.color_text_main), color(R.color.color_text_main)),
                    28.dpF,
                    TypefaceCompat.create(context, Typeface.DEFAULT, Typeface.NORMAL),
                    siteText
                ),
                labelText.length,
                full.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            return span
        }

    /**
     * Every child is measured against the parent specs with margins. The height sums only the
     * stacked children, since the badge, help icon and cover overlap others in onLayout.
     * resolveSize then caps the sum: 600 px content under AT_MOST 500 gives 500, an EXACTLY spec
     * gives its own size, and 70.dp is added afterwards.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach {
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        val contentH = children.filterNot {
            listOf(vipBadge, helpIcon, coverImage).contains(it)
        }.sumOf {
            it.measuredHeightWithMargins
        }
        val resolved = View.resolveSize(contentH, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, 70.dp + resolved)
    }

    /**
     * The order of these calls matters: each top is computed from the bottom or top of a view
     * placed earlier, so moving a call above its anchor would read that anchor's previous bounds.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleView.layoutGravity(titleView.marginLeft, titleView.marginTop, Gravity.START)

        subtitleView.layoutGravity(
            subtitleView.marginLeft,
            titleView.bottom + subtitleView.marginTop,
            Gravity.START
        )

        vipBadge.layoutGravity(vipBadge.marginRight, vipBadge.marginTop, Gravity.END)

        // Cover image starts at 76% of the width left beside it
        val coverInset = ((right - left - coverImage.measuredWidthWithMargins) * 0.76).roundToInt()
        // For a 1080 px panel and a cover 400 px wide with margins, (1080 − 400) × 0.76 = 516.8,
        // rounded to 517 and passed as the START offset.
        coverImage.layoutGravity(coverInset, coverImage.marginTop, Gravity.START)

        createButton.layoutGravity(
            createButton.marginLeft,
            subtitleView.bottom + createButton.marginTop,
            Gravity.START
        )

        // Aligned vertically to createButton, so it must come after createButton is placed.
        helpIcon.layoutGravity(helpIcon.marginRight, createButton.top + helpIcon.marginTop, Gravity.END)

        uploadCard.layoutGravity(
            uploadCard.marginLeft,
            createButton.bottom + uploadCard.marginTop,
            Gravity.START
        )

        importButton.layoutGravity(
            importButton.marginLeft,
            uploadCard.bottom + importButton.marginTop,
            Gravity.START
        )

        recyclerView.layoutGravity(
            recyclerView.marginLeft,
            importButton.bottom + recyclerView.marginTop,
            Gravity.START
        )
    }

    /**
     * Used by the success branch to show the returned cover through CoverLoader.show.
     */
    private fun runCoverLoad(cover: CoverEntity) {
        launch {
            CoverLoader.show(this@HomeDetailLayout, cover)
        }
    }

    init {
        // State initialization
        viewModel.songs.observe(ctx as LifecycleOwner) {
            // Entries typed "my_voice" are dropped before the list reaches the grid.
            val items = it!!.filter { song -> song.type != "my_voice" }
            adapter.addN(items)
        }
        viewModel.state.observe(ctx as LifecycleOwner) {
            // A null state is ignored; that is also what the fallback branch's reset produces, so
            // the reset does not loop.
            when {
                it == null -> {}
                it.isError() -> {
                    BottomSheetDialog(ctx, R.style.BottomSheetDialogTheme).apply {
                        setContentView(UploadWaitingLayout(ctx))
                        setCancelable(true)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        behavior.W = false
                        // Kept so a later non-error, non-success state can dismiss this sheet.
                        this@HomeDetailLayout.bottomSheet = this
                    }.show()
                }

                it.isSuccess() -> {
                    val data = it.data as CoverEntity
                    runCoverLoad(data)
                }

                else -> {
                    bottomSheet?.dismiss()
                    if (it.code == 1906) toast(R.string.generate_failed_try_again)
                    viewModel.state.update(null)
                }
            }
        }
        (ctx as LifecycleOwner).lifecycleScope.launch {
            // flowWithLifecycle pauses collection while the activity is below STARTED and resumes
            // it afterwards; each emission is the full cover list.
            RalneRixDatabase.instance.coverDao().observeAll().flowWithLifecycle(ctx.lifecycle).collect collector@ {
                val data = it.getOrNull(0) ?: return@collector
                // Skips an empty list, a cover that is not completed, or any emission after a load
                // has already started; the counter is bumped before launching so later emissions
                // are skipped.
                if ((loadCounter.get() > 0) || !data.isCompleted()) return@collector
                loadCounter.getAndIncrement()
                (context as? LifecycleOwner)?.lifecycleScope?.launch {
                    CoverLoader.load(this@HomeDetailLayout, data)
                }
            }
        }
        VipManager.isVip.observe(ctx as LifecycleOwner) {
            // The badge shows only to non-VIP users.
            vipBadge.setVisibility(if (it) GONE else VISIBLE)
            if (it) {
                // Only true is ever written here; losing VIP status leaves the stored flag
                // unchanged.
                MMKV.defaultMMKV().putBoolean("has_subscription", true)
            }
        }
    }
}
