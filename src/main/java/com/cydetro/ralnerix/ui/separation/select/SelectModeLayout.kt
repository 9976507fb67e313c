/*
 * Shows a bottom sheet where the user picks a separation mode from a list and taps a button to
 * start it. The list adapter and the start action share the selectedIndex LiveData, so the row
 * chosen in the list decides which mode id is sent. onMeasure and onLayout place the four children
 * by hand. startSeparation checks subscription, the free-use count and file size before calling
 * the view model. The init block observes the view model's separation state to drive the loading
 * dialog and set the activity result.
 */
package com.cydetro.ralnerix.ui.separation.select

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
import androidx.lifecycle.MutableLiveData
import billing.SubscriptionManager
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import com.cydetro.common.centerToast
import com.tencent.mmkv.MMKV
import dialog.LoadingDialog
import app.ui.applyActionBarItemBackground as applyIconStyle
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt
import app.ui.recyclerView
import app.ui.setFontWeight
import app.ui.setDebouncedClickListener as singleClick
import app.ui.textView
import app.ui.setMarginsDefaulted as updateMargins
import app.ui.vTotalHeight
import layout.layoutBottom
import model.SeparationMode
import separation.ModeAdapter
import separation.SelectModeViewModel
import state.SeparationState
import app.analytics.logEvent as eventLog
import app.util.getFileSize
import app.ui.base.textButton as actionButton
import java.util.Locale

/**
 * 分离模式选择页面（半屏弹窗）
 */
class SelectModeLayout(context: Context) : BaseSheetLayout(context) {

    /**
     * Scoped to the hosting activity through viewModels(); the cast requires the context to be a
     * ComponentActivity.
     */
    private val viewModel: SelectModeViewModel by (this.context as ComponentActivity).viewModels()
    private val loadingDialog = LoadingDialog(context)

    companion object {
        const val PLACEHOLDER_ZERO = 0
    }

    /**
     * Written by ModeAdapter and read by startSeparation, which falls back to index 0 when the
     * value is null.
     */
    private val selectedIndex = MutableLiveData(0)

    private val closeButton = imageView(44.dp, 44.dp) {
        setImageResource(R.drawable.ic_arrow_down)
        scaleType = ImageView.ScaleType.CENTER
        applyIconStyle()
        singleClick(CloseClickListener(this@SelectModeLayout))
    }

    private val headerText = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp) {
        updateMargins(left = 60.dp, right = 60.dp)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER
        setText(R.string.separation_mode_choose)
    }

    private val modeAdapter = ModeAdapter(selectedIndex)
    private val modeList = recyclerView {
        adapter = modeAdapter
        setPadding(16.dp, 12.dp, 16.dp, 68.dp)
        // Lets rows draw into the padding area while the list scrolls instead of being cut off at
        // the padding edge.
        clipToPadding = false
        addItemDecoration(ModeItemDecoration())
    }

    private val startButton = actionButton(R.string.separation_split_now).apply {
        updateMargins(left = 16.dp, right = 16.dp, bottom = 24.dp)
        singleClick { startSeparation() }
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutAt(closeButton.marginLeft, closeButton.marginTop, Gravity.START, closeButton)

        layoutAt(0, 0, Gravity.CENTER_HORIZONTAL, headerText)

        // The list starts directly below the header, offset by its own top margin.
        layoutAt(
            PLACEHOLDER_ZERO,
            headerText.bottom + modeList.marginTop,
            Gravity.START,
            modeList
        )

        // bottom - top is this view's height in its own coordinates, so the button is placed
        // against the sheet's bottom edge.
        layoutBottom(
            startButton,
            bottom - top,
            startButton,
            startButton.marginLeft,
            Gravity.START
        )
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(closeButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(headerText, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(startButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // Measured after the header because the header's total height is passed as height already
        // used, so the list gets only the remaining space.
        measureChildWithMargins(
            modeList, widthMeasureSpec, 0, heightMeasureSpec,
            vTotalHeight(headerText)
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun startSeparation() {
        //有免费次数，或者已订阅，且没超过45M。之后就会正常弹出弹窗
        if (SubscriptionManager.isSubscribed() || MMKV.defaultMMKV().getInt("separation_count", 0) < 1) {
            // Only source type 1 is size-checked; a null uri gives size 0 and passes.
            if (viewModel.srcType == 1) {
                val fileSize = viewModel.audioFileUri?.let { getFileSize(it) } ?: 0L
                if (fileSize > 45_000_000) {
                    centerToast(context.getString(R.string.toast_file_size_limit, String.format(Locale.US, "%dMB", 45)))
                    return
                }
            }
            // The selected row index picks the entry in SeparationMode.MODES whose id is sent.
            viewModel.startSeparation(SeparationMode.MODES[selectedIndex.value ?: 0].id)
        } else {
            eventLog("NoFreeCount")
        }
    }

    init {
        val activity = context as ComponentActivity
        SubscriptionManager.subscribed.observe(activity) {
            // Only sets the flag when subscribed; nothing here ever clears it.
            if (it) MMKV.defaultMMKV().putBoolean("has_subscription", true)
        }
        viewModel.separationState.observe(activity) { state ->
            if (state == SeparationState.DONE) {
                activity.setResult(Activity.RESULT_OK)
                loadingDialog.ensureMinimumShowDuration()
            } else {
                when (state.status) {
                    1 -> {
                        loadingDialog.setTitleRes(R.string.separation_processing)
                        val progress = state.progress
                        // With progress 37 the message becomes the processing text followed by
                        // "37%". At 0 the previous message is kept.
                        if (progress > 0) {
                            loadingDialog.message = String.format(
                                "%s %d%%",
                                this@SelectModeLayout.context.getString(R.string.separation_processing),
                                progress
                            )
                        }
                        // Guards against calling show again on every progress update.
                        if (!loadingDialog.isShowing) loadingDialog.show()
                    }
                    0 -> loadingDialog.hide()
                }
            }
        }
    }
}
