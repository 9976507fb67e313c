/*
 * Builds the home screen as a hand-laid-out view group on top of NestedScrollAndCeilingView. Each
 * child is created in a property initializer. The init block then binds them to the shared
 * VoiceViewModel's LiveData, to the premium flag and to two Room flows, so data arrives as
 * observer callbacks that change text, visibility and adapters. onMeasure and onLayout place the
 * children in a vertical stack, where each row's position comes from the bottom of a sibling
 * measured earlier, so the order of those calls matters. On attach, the bottom shade and the
 * generate button move into the parent FrameLayout, and coverList is the child handed to the
 * nested-scrolling base class.
 */
package com.cydetro.ralnerix.ui.home

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aivoice.AiVoiceEntity
import appkit.AppInfo
import appkit.EventTracker
import app.util.loadImage
import appkit.safeSetValue
import billing.PremiumHelper
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.CoverEntity
import com.cydetro.ralnerix.ui.generate.GeneratingLayout
import com.cydetro.ralnerix.ui.generate.GenerationCardLayout
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.toast
import com.tencent.mmkv.MMKV
import dialogs.LoadingDialog
import homeui.HomeDismissListener
import homeui.TagAdapter
import homeui.TrainListAdapter
import homeui.onGenerationFinished
import homeviews.button
import homeviews.coverListView
import app.ui.base.createTitleView as pageTitle
import homeviews.showAsDialog
import homeviews.showOrHide
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.launch
import prefs.Settings
import app.analytics.Analytics as AnalyticsTracker
import tracking.ValueFormatter
import app.ui.centerY
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.dpF
import app.ui.fontWeight
import app.ui.halfHeight
import app.ui.imageView
import app.ui.layoutAt as layoutChild
import app.ui.setDebouncedClickListener as onClick
import app.ui.heightWithMargins as realMeasuredHeight
import app.ui.widthWithMargins as realMeasuredWidth
import app.ui.recyclerView
import app.ui.rightWithMargin as rightEdge
import app.ui.setGradientBackground
import app.ui.setGradientText as setGradientTextColors
import app.ui.applyRippleBackground as setRippleBackground
import app.ui.setRoundBackground
import app.ui.getStringRes as stringOf
import app.ui.textView
import app.ui.setMarginsDefaulted as updateMargin
import app.ui.view
import voicemodel.VoiceViewModel

class HomeLayout(context: Context)
    : NestedScrollAndCeilingView(context) {

    /**
     * Created on first use; only the apiState observer in init shows or dismisses it.
     */
    private val progressDialog by lazy {
        LoadingDialog(context)
    }
    /**
     * Gates onGenerationFinished: the handler is launched only while this is zero or below, and
     * each launch raises it by one, so repeated emissions with a finished first cover don't launch
     * it again.
     */
    private val pendingCount = AtomicInteger(0)

    /**
     * The cast runs when the delegate is built, so constructing this view with a context that is
     * not a ComponentActivity throws; the model itself is scoped to that activity and shared with
     * it.
     */
    private val viewModel: VoiceViewModel by (context as ComponentActivity).viewModels()

    /**
     * Null when AppInfo.showTitleBanner is false; onMeasure and onLayout use safe calls and skip
     * it then.
     */
    private val bannerText: TextView? = if (AppInfo.showTitleBanner) {
        textView {
            updateMargin(
                leftMargin = 16.dp,
                topMargin = 8.dp
            )
            setText(R.string.str_home_title)
            textSize = 20f
            fontWeight = 900
            setGradientTextColors(2130903066, 2130903070)
            compoundDrawablePadding = 5.dp
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_star, 0, 0, 0
            )
        }
    } else null

    /**
     * First row of the stack; the generation card and, through it, every later row are positioned
     * from this view's bottom.
     */
    private val topCard = pageTitle(R.string.str_home_generation)

    /**
     * Added straight to this layout and hidden until the cover table emits a first row.
     */
    private val generationCard = GenerationCardLayout(context).apply {
        updateMargin(
            leftMargin = 16.dp,
            rightMargin = 16.dp,
            topMargin = 24.dp
        )
        isVisible = false
        this@HomeLayout.addView(this)
    }

    private val vipIcon = imageView {
        updateMargin(
            topMargin = 2.dp,
            rightMargin = 10.dp
        )
        val padding = 6.dp
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_vip)
        setRippleBackground()
        onClick(VipIconClick(this))
    }

    private val titleText = textView {
        updateMargin(
            leftMargin = 16.dp,
            topMargin = 24.dp
        )
        setText(2131886416)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            2131231010, 0, 0, 0
        )
        compoundDrawablePadding = 4.dp
    }

    private val settingsIcon = imageView {
        updateMargin(
            rightMargin = 6.dp
        )
        val padding = 10.dp
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_setting)
        onClick(SettingsIconClick(context))
    }

    /**
     * Not edited in place: its text is set only by the search-history observer, and
     * onGenerateClick reads it back as the prompt.
     */
    private val promptInput = textView(-1, 40.dp) {
        updateMargin(
            leftMargin = 16.dp,
            rightMargin = 16.dp,
            topMargin = 16.dp
        )
        setHint(R.string.str_generate_hint)
        includeFontPadding = false
        textSize = 12f
        setTextColor(Color.WHITE)
        setHintTextColor(colorOf(R.color.alpha_white))
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dp, 0, 16.dp, 0)
        setRoundBackground(12.dpF, colorOf(R.color.second_bg), 0.5.dp, colorOf(R.color.border_bg))
        onClick(PromptInputClick(context))
    }

    /**
     * Drawn over the right end of promptInput and shown only while a history entry is set, which
     * is why promptInput's end padding grows to 48dp in that case.
     */
    private val clearIcon = imageView {
        updateMargin(
            rightMargin = 8.dp
        )
        val padding = 8.dp
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_clear)
        setRippleBackground()
        onClick(ClearIconClick(this@HomeLayout))
    }

    /**
     * Sits to the right of promptInput and is shown only when there is no history entry; onMeasure
     * takes its width out of promptInput's.
     */
    private val promptHint = textView(-2, 40.dp) {
        updateMargin(
            leftMargin = 12.dp
        )
        setPadding(18.dp, 0, 18.dp, 0)
        setText(R.string.str_home_hint)
        setTextColor(Color.WHITE)
        textSize = 12f
        gravity = Gravity.CENTER
        val colors = context.resources.getIntArray(R.array.btn_color)
        setGradientBackground(12.dpF, colors)
        onClick(PromptHintClick(context, this@HomeLayout))
    }

    private val actionText = textView {
        updateMargin(
            leftMargin = 16.dp,
            topMargin = 20.dp
        )
        setText(R.string.str_home_voice_section)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_up_light, 0, 0, 0
        )
        compoundDrawablePadding = 4.dp
    }

    private val tagAdapter = TagAdapter()
    /**
     * Horizontal tag row; clipToPadding off lets items scroll through the 12dp padding instead of
     * being cut at it.
     */
    private val tagList = recyclerView(-1, -2) {
        val padding = 12.dp
        setPadding(padding, padding, padding, padding)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = tagAdapter
        clipToPadding = false
        i(TagItemDecoration())
    }

    private val coverAdapter = TrainListAdapter()
    /**
     * The 60dp bottom padding leaves scrollable space below the last cover.
     */
    private val coverList = coverListView(coverAdapter).apply {
        setPadding(10.dp, 6.dp, 10.dp, 60.dp)
    }

    /**
     * Black gradient strip that onAttachedToWindow moves into the parent and pins to the bottom.
     */
    private val bottomShade = view(-1, 78.dp, false) {
        background = GradientDrawable().apply {
            colors = intArrayOf(Color.parseColor("#91000000"), Color.BLACK)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }

    /**
     * Starts hidden; the currentVoice observer decides when it shows.
     */
    private val generateButton = button(R.string.str_generate).apply {
        updateMargin(
            leftMargin = 16.dp,
            rightMargin = 16.dp,
            bottomMargin = 20.dp
        )
        showOrHide(false)
        onClick {
            onGenerateClick(this@HomeLayout)
        }
    }

    init {
        // Animates child visibility changes, such as the clear icon and hint swapping places or
        // the generation card appearing.
        layoutTransition = LayoutTransition()

        (context as LifecycleOwner).run {
            // A null entry restores the empty prompt with even 16dp padding and the hint; a set
            // entry shows its text, widens the end padding for clearIcon and hides the hint.
            viewModel.searchHistoryEntity.observe(this) {
                if (it == null) {
                    promptInput.text = ""
                    promptInput.setPadding(16.dp, 0, 16.dp, 0)
                    clearIcon.isGone = true
                    promptHint.isVisible = true
                } else {
                    promptInput.text = it.text
                    promptInput.setPaddingRelative(16.dp, 0, 48.dp, 0)
                    clearIcon.isVisible = true
                    promptHint.isGone = true
                }
            }
            viewModel.aiTagListLiveData.observe(this) {
                tagAdapter.submitList(it)
            }
            viewModel.aiVoiceListLiveData.observe(this) {
                coverAdapter.submitList(it)
            }
            // Shown only for a non-empty id other than "my_voice"; null, "" and "my_voice" all
            // hide it.
            viewModel.currentVoice.observe(this) { voiceId ->
                generateButton.showOrHide(!voiceId.isNullOrEmpty() && voiceId != "my_voice")
            }

            // flowWithLifecycle pauses collection while the owner is below STARTED. The result is
            // used only while the category is "my_voice": myVoice is put first, then the stored
            // rows are converted. For example, two rows with currentVoice equal to the second
            // row's id give a list of three with the third marked selected.
            lifecycleScope.launch {
                RalneRixDatabase.instance.aiVoiceDao().getAll().flowWithLifecycle(lifecycle).collect { data ->
                    val vm = viewModel
                    if (vm.currentCategory == "my_voice") {
                        val update = listOf(AiVoiceEntity.myVoice) + data.map { it.toAiVoice() }
                        update.firstOrNull { it.id == vm.currentVoice.value }?.isSelect = true
                        vm.aiVoiceListLiveData.k(update)
                    }
                }
            }

            lifecycleScope.launch {
                // Only the first cover row drives the card; an empty list hides it and leaves
                // cover null.
                RalneRixDatabase.instance.coverDao().getAll().flowWithLifecycle(lifecycle).collect {
                    generationCard.isVisible = it.isNotEmpty()
                    val generation = it.getOrNull(0)
                    generationCard.cover = generation
                    generationCard.isVisible = generation != null
                    if (generation != null) {
                        generationCard.coverImage.loadImage(generation.coverUrl)
                        generationCard.titleText.text = generation.title
                        generationCard.voiceNameText.text = generation.voiceName
                        val statusText = generationCard.statusText
                        val normalBackground = generationCard.normalBackground
                        // States are checked in order: done, then failed, then anything else is
                        // treated as in progress.
                        if (generation.isDone()) {
                            generationCard.isEnabled = true
                            generationCard.background = normalBackground
                            statusText.text = generationCard.stringOf(2131886241)
                            statusText.setTextColor(generationCard.colorOf(2131100521))
                        } else if (generation.isFailed()) {
                            generationCard.isEnabled = true
                            generationCard.background = generationCard.failedBackground
                            statusText.text = generationCard.stringOf(2131886242)
                            statusText.setTextColor(generationCard.colorOf(2131100521))
                        } else if (!generation.isFailed() && !generation.isDone()) {
                            // The card is disabled only while generation is still running.
                            generationCard.isEnabled = false
                            generationCard.background = normalBackground
                            statusText.text = generationCard.stringOf(2131886240)
                            statusText.setTextColor(generationCard.colorOf(2131100515))
                        }
                    }
                    // Runs only for a finished cover while the count is zero or below; the count
                    // is raised before the launch, so a second emission arriving meanwhile is
                    // skipped.
                    if (generation != null && pendingCount.get() <= 0 && generation.isDone()) {
                        pendingCount.getAndIncrement()
                        (this@HomeLayout.context as? ComponentActivity)?.let { activity ->
                            activity.lifecycleScope.launch {
                                onGenerationFinished(generation, this@HomeLayout)
                            }
                        }
                    }
                }
            }

            // The VIP icon shows only for non-premium users; the MMKV flag is written here only as
            // true, never cleared.
            PremiumHelper.isPremiumLiveData.observe(this) { isPremium ->
                vipIcon.isVisible = !isPremium
                if (isPremium) {
                    MMKV.defaultMMKV().putBoolean("has_subscription", true)
                }
            }

            // Loading shows the progress dialog; success swaps it for a GeneratingLayout dialog;
            // any other state dismisses it.
            viewModel.apiState.observe(this) { state ->
                ValueFormatter.log("api status ${state?.state}")
                state?.run {
                    if (isLoading()) {
                        progressDialog.setTips(R.string.str_generating_wait_tips)
                        progressDialog.show()
                    } else if (isSuccess()) {
                        progressDialog.dismiss()
                        // Fields are filled only when data is a non-null CoverEntity; the dialog
                        // is shown either way.
                        GeneratingLayout(context).apply {
                            (data as CoverEntity?)?.let { entity ->
                                title.text = entity.title
                                voiceName.text = entity.voiceName
                                progressText.text = this.context.getString(R.string.str_generating, entity.progress)
                                observeProgress(entity.id)
                            }
                            showAsDialog().setOnDismissListener(HomeDismissListener(this@HomeLayout, 0))
                        }
                    } else {
                        progressDialog.dismiss()
                        // This one state code gets the no-free-count toast; other failures close
                        // the dialog silently.
                        if (state.state == 1906) {
                            toast(R.string.no_free_count)
                        }
                        // Resetting to null matters because LiveData replays its last value to new
                        // observers, and a null state is ignored by the state?.run guard above.
                        viewModel.apiState.safeSetValue(null)
                    }
                }
            }
        }
    }

    /**
     * An empty prompt stops with a toast. Otherwise the click is logged and the prompt stored on
     * the view model before the free-count check, so the prompt is kept even when the subscription
     * flow opens instead of generating.
     */
    private fun onGenerateClick(view: HomeLayout) {
        val text = view.promptInput.text.toString()
        if (text.isEmpty()) {
            view.toast(R.string.tips_empty_prompt)
        } else {
            AnalyticsTracker.logEvent("home_generate_click", view.viewModel.currentVoice.value, prompt = text)
            view.viewModel.prompt = text
            if (!Settings.canGenerate()) {
                // Requires the host to be MainActivity, whose subscribeLauncher receives the
                // subscription result.
                val activity = view.context as MainActivity
                EventTracker.startSubscribe(activity, "NoFreeCount", activity.subscribeLauncher)
            } else {
                val vm = view.viewModel
                if (vm.prompt != null) {
                    vm.launchGenerate()
                }
            }
        }
    }

    override fun getNestedScrollingChildView(): RecyclerView = coverList

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AnalyticsTracker.logEvent("home_page_show")
        // The shade and the generate button live in the parent FrameLayout, pinned to its bottom.
        for (child in listOf(bottomShade, generateButton)) {
            // The old params are copied into FrameLayout params so the margins carry over and
            // BOTTOM gravity can be set.
            val lp = FrameLayout.LayoutParams(child.layoutParams as ViewGroup.MarginLayoutParams)
            lp.gravity = Gravity.BOTTOM
            child.layoutParams = lp
            (child.parent as? ViewGroup)?.removeView(child)
            (parent as? FrameLayout)?.addView(child)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        topCard.apply {
            // Most children use their own margin as the offset from the start or end edge chosen
            // by the gravity argument.
            layoutChild(topCard.marginLeft, topCard.marginTop, Gravity.START, this)
        }
        generationCard.apply {
            layoutChild(generationCard.marginLeft, topCard.bottom + generationCard.marginTop, Gravity.START, this)
        }
        bannerText?.apply {
            layoutChild(bannerText.marginLeft, bannerText.marginTop, Gravity.START, this)
        }
        vipIcon.run {
            layoutChild(vipIcon.marginRight, vipIcon.marginTop, Gravity.END, this)
        }

        titleText.run {
            // The title sits below the card's full height with margins. For example, a topCard
            // bottom of 56, a card 120 tall with a 24 top margin, and a title margin of 24 give a
            // top of 56+144+24=224.
            val top1 = topCard.bottom + generationCard.realMeasuredHeight + titleText.marginTop
            layoutChild(titleText.marginLeft, top1, Gravity.START, this)
        }
        settingsIcon.run {
            // Centres the icon vertically on the title's centre line.
            layoutChild(settingsIcon.marginRight, titleText.centerY - settingsIcon.halfHeight, Gravity.END, this)
        }
        promptInput.run {
            layoutChild(promptInput.marginLeft, titleText.bottom + promptInput.marginTop, Gravity.START, this)
        }
        clearIcon.run {
            // Aligned so its right side meets promptInput's right edge, centred on the input's
            // vertical middle.
            layoutChild(
                promptInput.rightEdge - clearIcon.realMeasuredWidth,
                promptInput.centerY - clearIcon.halfHeight,
                Gravity.START,
                this
            )
        }
        promptHint.run {
            // Placed past promptInput's right edge plus its own margin, sharing the input's top;
            // both are 40dp tall, so they line up.
            layoutChild(promptInput.rightEdge + promptHint.marginLeft, promptInput.top, Gravity.START, this)
        }
        actionText.run {
            layoutChild(actionText.marginLeft, promptInput.bottom + actionText.marginTop, Gravity.START, this)
        }

        // The tag row and the cover list follow the section title in order, so each one's top
        // depends on the one above being laid out first.
        tagList.run {
            layoutChild(tagList.marginLeft, actionText.bottom + tagList.marginTop, Gravity.START, this)
        }
        coverList.run {
            layoutChild(coverList.marginLeft, tagList.bottom + coverList.marginTop, Gravity.START, this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Plain measureChild ignores margins, which is fine for children whose margins onLayout
        // applies itself.
        this.measureChild(topCard, widthMeasureSpec, heightMeasureSpec)
        bannerText?.let { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        measureChildWithMargins(generationCard, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(vipIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleText, widthMeasureSpec, heightMeasureSpec)
        measureChild(settingsIcon, widthMeasureSpec, heightMeasureSpec)
        // Must come before promptInput: the input's width budget subtracts the hint's width with
        // margins. For example, 360dp available, a hint 90dp wide including margin, and the
        // input's own 32dp of margins leave 238dp.
        measureChild(promptHint, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(promptInput, widthMeasureSpec, promptHint.realMeasuredWidth, heightMeasureSpec, 0)
        measureChild(clearIcon, widthMeasureSpec, heightMeasureSpec)
        measureChild(actionText, widthMeasureSpec, heightMeasureSpec)
        measureChild(tagList, widthMeasureSpec, heightMeasureSpec)
        // Measured after tagList so that the tag row's height is taken out of the cover list's
        // height budget.
        measureChildWithMargins(coverList, widthMeasureSpec, 0, heightMeasureSpec, tagList.realMeasuredHeight)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

}
