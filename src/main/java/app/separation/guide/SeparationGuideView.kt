/*
 * Shows the local-separation screen: a close icon, a centred title, a scrolling guide list and a
 * bottom button that starts a separation run. The button and the policy prompt both lead to
 * startSeparation, which either asks the activity-scoped SeparationViewModel to generate or opens
 * the pay guide. The view model's uiState then drives one LoadingDialog: it shows progress with a
 * percentage and dismisses it once the run ends. onMeasure and onLayout place the children by
 * hand, with the list below the title and the button pinned to the bottom edge.
 */
package app.separation.guide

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
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseDialog
import app.ui.base.DialogHelpers
import app.ui.base.createTitledText
import app.billing.BillingUtils
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import com.tencent.mmkv.MMKV
import app.dialog.LoadingDialog
import app.dialog.PolicyView
import app.dialog.ProgressDismissTask
import app.generating.CopyrightStatementView
import app.paywall.PaywallHelper
import app.ui.applyActionBarItemBackground
import app.ui.doOnDestroy
import app.ui.dp
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAt as layoutAligned
import app.ui.recyclerView
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.textView
import app.util.DialogUtils
import app.util.openPayGuide

class SeparationGuideView(context: Context) : BaseDialog(context) {

    /**
     * Created through the host activity's viewModels, so this dialog shares its
     * SeparationViewModel with the activity; the context must be a ComponentActivity or the cast
     * throws.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<SeparationViewModel>()

    private val progressDialog = LoadingDialog(context)

    private val iconView = imageView(44.dp, 44.dp) {
        setImageResource(R.drawable.ic_round_more_horiz_24)
        this.scaleType = ImageView.ScaleType.CENTER
        applyActionBarItemBackground()
        setDebouncedClickListener {
            dismiss()
        }
    }

    private val titleView = textView(ViewGroup.LayoutParams.MATCH_PARENT, 44.dp) {
        // The 60dp side margins keep the centred title clear of the 44dp icon laid out at the
        // start.
        setMarginsDefaulted(left = 60.dp, right = 60.dp)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER

        setText(R.string.local_separation)
    }

    private val adapter = GuideAdapter()

    private val recyclerView: RecyclerView = recyclerView {
        this.adapter = this@SeparationGuideView.adapter
        // The 68dp bottom padding, together with clipToPadding off, lets the last items scroll
        // above the purchase button, which is laid over the bottom of the same area.
        setPadding(16.dp, 12.dp, 16.dp, 68.dp)
        this.setClipToPadding(false)
        this.addItemDecoration(
            SpacingItemDecoration()
        )
    }

    private val purchaseButton = createTitledText(R.string.insufficient_balance).apply {
        setMarginsDefaulted(left = 16.dp, right = 16.dp, bottom = 24.dp)
        setDebouncedClickListener {
            DialogUtils.showCopyrightOnce(CopyrightStatementView(context)) {
                startSeparation()
            }
        }
    }

    init {
        val activity = context as ComponentActivity
        // Every true value from the billing permission stream opens the paywall again.
        BillingUtils.permissionGranted.observe(activity) {
            if (it) {
                PaywallHelper.showPaywall()
            }
        }
        viewModel.uiState.observe(activity) {
            if (it.top == 2) {
                activity.setResult(Activity.RESULT_OK)
                if (progressDialog.isShowing) {
                    // The loader stays up for at least 800 ms. If it was shown 300 ms ago,
                    // dismissal waits 500 ms; if it was shown 1000 ms ago, the negative 200 is
                    // clamped to 0 and it closes at once.
                    val spentTime = System.currentTimeMillis() - progressDialog.shownAt;
                    val delayDuration = (800 - spentTime).coerceAtLeast(0)
                    progressDialog.loadingView.postDelayed(ProgressDismissTask(progressDialog), delayDuration)
                }
            } else if (it.top == 1) {
                progressDialog.setMessage(R.string.progress_processing)
                // The message is first reset to the plain text, then replaced when a percentage is
                // known. For example, bottom 42 gives "<processing text> 42%" through "%s %d%%".
                if (it.bottom > 0) {
                    progressDialog.setMessage(
                        String.format(
                            "%s %d%%",
                            context.getString(R.string.progress_processing),
                            it.bottom
                        )
                    )
                }
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
            } else if (it.top == 0) {
                progressDialog.hide()
            }
        }
        // This source is observed with the dialog itself as owner, not the activity. Only the
        // value 1910 opens the policy prompt, and confirming that prompt starts separation.
        viewModel.sourceType.observe(this) {
            if (it == 1910) {
                DialogHelpers.showDialog(
                    PolicyView(context).apply {
                        setConfirmCallback {
                            startSeparation()
                        }
                    },
                    3,
                )
            }
        }
    }

    // Subscribers and users with a free run left start right away; everyone else gets the pay guide.
    private fun startSeparation() {
        // A stored count of 0, or a missing key, starts generation; a count of 1 or more sends a
        // non-subscriber to the pay guide.
        if (BillingUtils.isSubscribed() || MMKV.defaultMMKV().getInt("separation_count", 0) < 1) {
            viewModel.generateSeparation()
        } else {
            // Here the context must be a SeparationGuideActivity, because its primaryLauncher
            // receives the pay guide result.
            val activity = context as SeparationGuideActivity
            openPayGuide(context, "NoFreeCount", activity.primaryLauncher)
        }
    }

    override fun onLifecycleCreated() {
        doOnDestroy {
            // The view model outlives this dialog, so the style index is reset to 0 when the
            // dialog's lifecycle ends.
            viewModel.styleIndex.value = 0
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layoutAligned(
            iconView.marginLeft,
            iconView.marginTop,
            Gravity.START,
        )
        titleView.layoutAligned(
            0,
            0,
            Gravity.CENTER_HORIZONTAL,
        )
        recyclerView.layoutAligned(
            0,
            titleView.bottom + recyclerView.marginTop,
            Gravity.START,
        )
        // The button's top is the view height minus its height with margins. In a 800px-tall view
        // with a button taking 72px including margins, it sits at 728.
        purchaseButton.layoutAligned(
            purchaseButton.marginLeft,
            b - t - purchaseButton.heightWithMargins,
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(iconView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(purchaseButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The title's height with margins is passed as used height, so the list is measured only
        // for the space below the title.
        measureChildWithMargins(recyclerView, widthMeasureSpec, 0, heightMeasureSpec, titleView.heightWithMargins)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private fun dismiss() = notifyDismissed()

}
