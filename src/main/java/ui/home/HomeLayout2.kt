/*
 * Builds the home screen as a custom view group that measures and places its children by hand: a
 * title, an optional banner, a card for the first stored song, a source section with an input
 * card, a horizontal category list and a vertical cover list. The init block connects LiveData
 * from the activity's MainViewModel and two Room flows, so the adapters, the dimmed state of the
 * generate button and the song card follow data changes. The generate button dispatches on the
 * current input state. The view model's result drives a loading dialog, a status bottom sheet with
 * polling, or error messages. onMeasure must run before onLayout, which stacks views top to
 * bottom, each one below the previous view's bottom edge.
 */
package ui.home

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ralnerix.api.ErrorChecker
import app.analytics.Analytics
import app.billing.BillingManager
import app.dialog.LoadingDialog
import app.dialog.PolicyView
import app.generating.CopyrightStatementView
import app.generating.GeneratingStatusObserver
import app.generating.pollStatus
import app.home.linkinput.LinkInputLayout
import app.paywall.PaywallHelper
import app.ui.ClickFeedback
import app.ui.MarginsUpdater
import app.ui.base.BigTitleStyle
import app.ui.base.DialogHelpers
import app.ui.base.RecyclerSetup
import app.ui.base.createTitledText
import app.ui.base.setDimmed
import app.ui.createImage
import app.ui.createRecyclerView
import app.ui.createTextView
import app.ui.createView
import app.ui.getCenterY
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.layoutAligned
import app.ui.main.GenerateClickAction
import app.ui.main.LaunchViewModelAction
import app.ui.main.MainViewModel
import app.ui.setDebouncedClickListener
import app.ui.toPxInt
import app.util.AppConfig
import app.util.DialogUtils
import app.util.setValueIfChanged as setValueSafely
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.ralnerix.ui.generate.GenerationCardLayout
import com.cydetro.common.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import ui.home.InputState.RecordState
import java.util.concurrent.atomic.AtomicInteger

/**
 * The context must be a ComponentActivity that is also a LifecycleOwner, because the view model
 * lookup and the init block cast it to both and throw ClassCastException otherwise.
 */
class HomeLayout2(context: Context) : LifecycleViewGroup(context) {
    /**
     * Holds the latest polling job for a song that is still generating; it is cancelled once the
     * first song reports it is no longer generating.
     */
    private var loadJob: Job? = null
    /**
     * Created only on the first loading response, so screens that never load never build the
     * dialog.
     */
    private val progressDialog by lazy { LoadingDialog(context) }

    /**
     * Keeps at most one polling job running for the card's song. A launch raises it to 1, later
     * emissions see 1 and skip, and a finished song lowers it again without going below 0.
     */
    private val coverRequestCount = AtomicInteger(0)

    /**
     * Taken from the activity's view model store, so every view of the same activity shares this
     * instance.
     */
    private val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()

    /**
     * Null when the banner is disabled; onMeasure and onLayout skip it through ?.let.
     */
    private val bannerImage = if (AppConfig.isBannerEnabled) {
        createTextView(config = {
            MarginsUpdater.updateMargins(this, start = 16.toPxInt(), top = 8.toPxInt())
            setText(2131886120)
            textSize = 20f
            MarginsUpdater.setFontWeight(this, 900)
            MarginsUpdater.applyGradientText(this, 2130903069, 2130903073)
            compoundDrawablePadding = 5.toPxInt()
            setCompoundDrawablesRelativeWithIntrinsicBounds(2131230922, 0, 0, 0)
        })
    } else null

    private val mainTitle = createTextView(config = BigTitleStyle(2131886334))

    /**
     * Stays GONE until updateSelectedCover receives a non-empty song list.
     */
    private val selectedCoverView: GenerationCardLayout = GenerationCardLayout(context).apply {
        MarginsUpdater.updateMargins(
            this,
            start = 16.toPxInt(),
            top = 24.toPxInt(),
            end = 16.toPxInt()
        )
        visibility = View.GONE
        this@HomeLayout2.addView(this)
    }

    /**
     * Shown only to non-VIP users, as set by the isVip observer in init.
     */
    private val backButton = createImage(config = {
        MarginsUpdater.updateMargins(this, top = 2.toPxInt(), end = 10.toPxInt())
        val padding = 6.toPxInt()
        setPadding(padding, padding, padding, padding)
        setImageResource(2131231032)
        ClickFeedback.attach(this)
        setDebouncedClickListener(ProBadgeClick(this))
    })

    private val sourceTitle = createTextView(config = {
        MarginsUpdater.updateMargins(this, start = 16.toPxInt(), top = 24.toPxInt())
        setText(2131886444)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(2131231029, 0, 0, 0)
        compoundDrawablePadding = 4.toPxInt()
    })

    /**
     * onLayout centres it vertically on sourceTitle instead of giving it its own row.
     */
    private val menuButton = createImage(config = {
        MarginsUpdater.updateMargins(this, end = 6.toPxInt())
        val padding = 10.toPxInt()
        setPadding(padding, padding, padding, padding)
        setImageResource(2131231090)
        setDebouncedClickListener(HeaderActionClick(context))
    })

    /**
     * Tapping the card opens LinkInputLayout in a bottom sheet.
     */
    private val inputCard: SourceView = SourceView(context).apply {
        MarginsUpdater.updateMargins(
            this,
            start = 16.toPxInt(), top = 20.toPxInt(),
            end = 16.toPxInt()
        )
        this@HomeLayout2.addView(this)
        setDebouncedClickListener {
            DialogHelpers.showBottomSheet(LinkInputLayout(context))
        }
    }

    private val myVocalsLabel = createTextView(config = {
        MarginsUpdater.updateMargins(this, start = 16.toPxInt(), top = 20.toPxInt())
        setText(2131886519)
        setTextColor(Color.WHITE)
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(2131231099, 0, 0, 0)
        compoundDrawablePadding = 4.toPxInt()
    })

    private val historyAdapter = SongAdapter()

    /**
     * Horizontal list fed by viewModel.categories through historyAdapter.
     */
    private val myVoices: RecyclerView = createRecyclerView(
        height = ViewGroup.LayoutParams.WRAP_CONTENT,
        config = {
            val padding = 12.toPxInt()
            setPadding(padding, padding, padding, padding)
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = historyAdapter
            clipToPadding = false
            addItemDecoration(HorizontalSpacingDecoration())
        },
        clipToPadding = false
    )

    private val coverAdapter = CoverAdapter()

    /**
     * Fed by viewModel.voices. onMeasure gives it the remaining height after myVoices, and the
     * extra bottom padding leaves room below the last item.
     */
    private val coverList: RecyclerView = createRecyclerView(
        config = RecyclerSetup(coverAdapter),
        clipToPadding = true
    ).apply {
        setPadding(
            10.toPxInt(),
            6.toPxInt(),
            10.toPxInt(),
            60.toPxInt()
        )
    }

    /**
     * A 78dp gradient from translucent black to opaque black, moved to the bottom of the parent in
     * onAttachedToWindow.
     */
    private val bottomShade = createView(
        ViewGroup.LayoutParams.MATCH_PARENT,
        78.toPxInt(),
        {
            background = GradientDrawable().apply {
                colors = intArrayOf(Color.parseColor("#91000000"), Color.BLACK)
                orientation = GradientDrawable.Orientation.TOP_BOTTOM
            }
        },
        false
    )

    /**
     * Starts dimmed with false; the selectedId observer updates this state afterwards.
     */
    private val generateButton = createTitledText(2131886246).apply {
        MarginsUpdater.updateMargins(
            this,
            start = 16.toPxInt(),
            end = 16.toPxInt(),
            bottom = 20.toPxInt()
        )
        setDimmed(this, false)
        setDebouncedClickListener {
            val vm = viewModel
            val ctx = context
            when (vm.inputState.state.value ?: RecordState.IDLE) {
                RecordState.IDLE -> ToastUtils.show(2131886218)
                RecordState.FILE -> DialogUtils.showCopyrightOnce(
                    CopyrightStatementView(ctx),
                    LaunchViewModelAction(vm, ctx)
                )
                RecordState.LINK -> DialogUtils.showCopyrightOnce(
                    CopyrightStatementView(ctx),
                    GenerateClickAction(vm, ctx)
                )
                else -> {}
            }
        }
    }

    init {
        // 启用布局动画（过渡效果）
        layoutTransition = LayoutTransition()
        // The same context cast used for every observer and coroutine below, so all of them stop
        // with the host's lifecycle.
        val owner = context as LifecycleOwner

        viewModel.categories.observe(owner) { list ->
            historyAdapter.submitList(list)
            // Every item is checked, so more than one selected "my_voice" entry calls l0 more than
            // once.
            list.forEach { item ->
                if (item.isSelected && item.id == "my_voice") {
                    myVoices.l0(0)
                }
            }
        }
        viewModel.voices.observe(owner) {
            coverAdapter.submitList(it)
        }
        viewModel.selectedId.observe(owner) {
            // Examples: null or "" gives false, "my_voice" gives false, and any other id such as
            // "abc" gives true.
            val enabled = !it.isNullOrEmpty() && it != "my_voice"
            setDimmed(generateButton, enabled)
        }
        // flowWithLifecycle collects only while the lifecycle is at least STARTED and restarts
        // collection when it returns, so database changes reach the view model only while the
        // screen is visible.
        owner.lifecycleScope.launch {
            RalneRixDatabase.instance
                .voiceDao()
                .observeAll()
                .flowWithLifecycle(owner.lifecycle)
                .collect {
                    viewModel.onLocalVoicesChanged(it)
                }
        }
        // Each change to the song table re-runs updateSelectedCover with the full list.
        owner.lifecycleScope.launch {
            RalneRixDatabase.instance
                .songDao()
                .observeAll()
                .flowWithLifecycle(owner.lifecycle)
                .collect {
                    updateSelectedCover(it)
                }
        }
        // VIP users lose the back button, and PaywallHelper is told each time the status becomes
        // active.
        BillingManager.isVip.observe(owner) { isVip ->
            // 更新 UI
            backButton.visibility = if (!isVip) View.VISIBLE else View.GONE

            if (isVip) {
                PaywallHelper.onVipActive()
            }
        }

        viewModel.result.observe(owner) { response ->
            when {
                // Null is ignored; the error branch writes null after handling so the same error
                // is not handled twice.
                response == null -> {}
                response.isLoading() -> {
                    progressDialog.setMessage(2131886249)
                    progressDialog.show()
                }

                response.isSuccess() -> {
                    progressDialog.dismiss()
                    val generatingStatusObserver = GeneratingStatusObserver(context)
                    // If the data is null, the status sheet is still shown, just without labels or
                    // polling.
                    val item = response.data as SongEntity?
                    if (item != null) {
                        generatingStatusObserver.apply {
                            label.text = item.title
                            titleView.text = item.subtitle
                            footerLabel.text =
                                this@apply.context.getString(2131886274, item.waitTime)
                            val songId = item.id
                            // Polling runs in its own coroutine so the sheet can be shown right
                            // away.
                            lifecycleScope.launch {
                                pollStatus(songId, this@apply)
                            }
                        }
                    }

                    val bottomSheetDialog =
                        DialogHelpers.showBottomSheet(generatingStatusObserver)

                    bottomSheetDialog.setOnDismissListener {
                    }
                }

                else -> {
                    // Errors are checked in a fixed order: response code 1906 first, then the
                    // policy check, then an HTTP error body. Anything else only dismisses the
                    // dialog.
                    progressDialog.dismiss()
                    // 优先检测明确的错误码
                    if (response.code == 1906) {
                        ToastUtils.showInView(this, 2131886641)
                    } else if (ErrorChecker.shouldShowPolicy(response)) {
                        DialogHelpers.showDialog(PolicyView(context))
                    } else {
                        val e = response.error
                        if (e is HttpException) {
                            // A missing body falls back to "{}", and any parse failure yields 0,
                            // so only a body whose "code" field is 1904 shows the three-second
                            // toast.
                            val body = e.response()?.errorBody()?.string() ?: "{}"
                            if (runCatching { JSONObject(body).optInt("code") }.getOrDefault(0) == 1904) {
                                DialogUtils.showTimedToast(
                                    context as ComponentActivity,
                                    2131886662,
                                    3000L
                                )
                            }
                        }
                    }
                    // LiveData replays its last value to new observers, so clearing it keeps a
                    // re-created observer from showing this error again; success responses are not
                    // cleared here.
                    viewModel.result.setValueSafely(null)
                }
            }
        }
    }

    /**
     * Shows the song at DEFAULT_INDEX on the card and hides the card when the list is empty. An
     * empty list sets the card item to null and leaves any running job and the counter unchanged.
     */
    private fun updateSelectedCover(list: List<SongEntity>) {
        val random = list

        selectedCoverView.visibility = if (random.isEmpty()) View.GONE else View.VISIBLE

        val item = random.getOrNull(DEFAULT_INDEX)
        selectedCoverView.item = item
        if (item != null) {
            // Example: the first emission with a generating song and counter 0 launches pollSong
            // and sets the counter to 1, and later generating emissions launch nothing.
            if (item.isGenerating()) {
                // 生成中时只启动一个任务
                if (coverRequestCount.get() <= 0 && item.isGenerating()) {
                    coverRequestCount.getAndIncrement()
                    val activity = context as? ComponentActivity
                    loadJob = activity?.lifecycleScope?.launch {
                        viewModel.pollSong(item)
                    }
                }
            } else {
                // When the song is no longer generating, the counter drops 1 to 0 (0 stays 0), so
                // the next generating song can start a new poll.
                loadJob?.cancel()
                coverRequestCount.updateAndGet { if (it > 0) it - 1 else 0 }
            }
        }
    }

    /**
     * Logs the page-show event, then moves the shade and the generate button into the parent so
     * they sit at its bottom edge instead of scrolling with this layout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 在视图连接到窗口时记录"主界面展示"事件
        Analytics.logEvent("home_page_show")
        // 将底部渐变和生成按钮移到父 FrameLayout 的底部
        listOf(
            bottomShade,
            generateButton
        ).forEach {
            val params = (it.layoutParams as MarginLayoutParams)
            // Copying the existing MarginLayoutParams keeps their margins while adding bottom
            // gravity.
            val layoutParams = FrameLayout.LayoutParams(params)
            layoutParams.gravity = Gravity.BOTTOM
            it.layoutParams = layoutParams
            (it.parent as? ViewGroup)?.removeView(it)
            (parent as? FrameLayout)?.addView(
                (it)
            )
        }
    }

    /**
     * Gives the cover list as the nested scrolling child.
     */
    override fun getNestedScrollingChildView(): RecyclerView {
        return coverList
    }

    /**
     * Banner, title and back button sit at their own top margins. The other views form a chain:
     * card below title, source title below card, then input card, label, category list and cover
     * list, each below the previous bottom plus its own top margin.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutAligned(
            mainTitle,
            mainTitle.marginLeft,
            mainTitle.marginTop,
            Gravity.START
        )
        layoutAligned(
            selectedCoverView,
            selectedCoverView.marginLeft,
            mainTitle.bottom + selectedCoverView.marginTop,
            Gravity.START
        )
        bannerImage?.let { banner ->
            layoutAligned(
                banner,
                banner.marginLeft,
                banner.marginTop,
                Gravity.START
            )
        }
        layoutAligned(
            backButton,
            backButton.marginRight,
            backButton.marginTop,
            Gravity.END
        )

        // Example: a title bottom of 60px and a card of 200px with margins put sourceTitle's top
        // at 260px plus its own top margin.
        val topBtn = mainTitle.bottom + (selectedCoverView.getHeightWithMargins())
        layoutAligned(
            sourceTitle,
            sourceTitle.marginLeft,
            topBtn + (sourceTitle.marginTop),
            Gravity.START
        )
        // Example: a sourceTitle centre at 300px and a measured menu height of 44px put the menu's
        // top at 278px.
        layoutAligned(
            menuButton,
            menuButton.marginRight,
            sourceTitle.getCenterY() - menuButton.getMeasuredHalfHeight(),
            Gravity.END
        )
        layoutAligned(
            inputCard,
            inputCard.marginLeft,
            sourceTitle.bottom + inputCard.marginTop,
            Gravity.START
        )
        layoutAligned(
            myVocalsLabel,
            myVocalsLabel.marginLeft,
            inputCard.bottom + myVocalsLabel.marginTop,
            Gravity.START
        )
        layoutAligned(
            myVoices,
            myVoices.marginLeft,
            myVocalsLabel.bottom + myVoices.marginTop,
            Gravity.START
        )
        layoutAligned(
            coverList,
            coverList.marginLeft,
            myVoices.bottom + coverList.marginTop,
            Gravity.START
        )
    }

    /**
     * Children must be measured here before onLayout reads their sizes and bottoms. The card and
     * input card use their margins when measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(mainTitle, widthMeasureSpec, heightMeasureSpec)
        bannerImage?.let { banner ->
            measureChild(banner, widthMeasureSpec, heightMeasureSpec)
        }
        measureChildWithMargins(selectedCoverView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(backButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(sourceTitle, widthMeasureSpec, heightMeasureSpec)
        measureChild(menuButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(inputCard, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChild(myVocalsLabel, widthMeasureSpec, heightMeasureSpec)
        measureChild(myVoices, widthMeasureSpec, heightMeasureSpec)

        // Passing myVoices' height with margins as the used height leaves the cover list only what
        // remains, so myVoices must be measured first.
        measureChildWithMargins(
            coverList, widthMeasureSpec, 0, heightMeasureSpec, myVoices.getHeightWithMargins()
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        /**
         * Index of the song shown on the card: 0 means the first item of the list from the song
         * table.
         */
        const val DEFAULT_INDEX = 0
    }

}
