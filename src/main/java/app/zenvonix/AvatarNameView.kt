/*
 * Builds the first page of a custom-voice flow, where the user picks an avatar image and types a
 * name before continuing. All views are created as fields and placed by hand in onLayout: the
 * header at the top, the title and hint stacked below it, the continue button at the bottom, and
 * the avatar frame, avatar image and name box centered as one block in the space between. The
 * avatar arrives later through setAvatarUri. The continue click copies the avatar and name into
 * the shared ZenvoNixViewModel, whose uiState and errorCode are observed in init to drive the
 * loading panel and a toast.
 */
package app.zenvonix

import com.cydetro.singwake.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.doOnLayout
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import androidx.lifecycle.LifecycleOwner
import app.analytics.Analytics
import app.custom.voice.ZenvoNixViewModel
import app.info.LoadingPanel
import app.payment.VipManager
import app.ui.applyRippleBackground
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.createImageWithScale
import app.ui.createBoxDefault
import app.ui.dpF as dp
import app.ui.dpInt
import app.ui.getDimensionPixels
import app.ui.getHeightWithMargins
import app.ui.ImeShiftInstaller.installImeShift
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setTextStyle
import app.ui.setMarginsDefaulted as updateMargins
import app.ui.base.createIconButton
import app.ui.base.textButton as createTitledText
import app.ui.base.setDimmed
import app.ui.base.showBottomSheet
import app.ui.base.showDialog
import app.util.AppConfig
import app.util.loadIm300 as loadCompressedImage
import app.util.openPayGuide
import app.util.setCornerRadius
import app.util.setValueIfChanged
import com.google.android.material.imageview.ShapeableImageView
import com.cydetro.ralnerix.ui.purchase.AliPayPurchaseActivity
import com.cydetro.common.ToastUtils
import com.cydetro.singwake.custom.ZenvoNixActivity
import com.tencent.mmkv.MMKV
import app.ui.CustomBox
import app.ui.StyledImageView
import app.ui.StyledTextView

/** Page 1: pick avatar + name. */
@SuppressLint("ViewConstructor")
internal class AvatarNameView(context: Context) : ViewGroup(context) {

    /**
     * Shared with the host activity through viewModels, so the context must be a ComponentActivity
     * or this cast throws.
     */
    private val viewModel by (context as ComponentActivity).viewModels<ZenvoNixViewModel>()
    /**
     * Created on first access, and showDialog runs inside the lazy initializer, so the first use
     * of this field also shows the panel, even a dismiss call.
     */
    private val uploadingDialog by lazy {
        LoadingPanel(context).apply {
            setTitle(R.string.profile_wait_hint)
        }.showDialog()
    }
    /**
     * Null until setAvatarUri receives a non-null uri; the continue click copies it to the view
     * model even while it is still null.
     */
    private var avatarUri: Uri? = null

    private val headerView: StyledImageView = createIconButton(
        R.drawable.ic_close
    )

    private val titleView: StyledTextView = createCustomViewDefault {
        setText(R.string.hint_upload)
        setTextStyle(color = R.color.c2, weight = 500)
    }

    private val hintView: StyledTextView = createCustomViewDefault {
        updateMargins(top = 26.dpInt, start = 16.dpInt)
        setTextStyle(18f, R.color.c4_50, 500)
        setText(R.string.custom_voice_hint)
        setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_info,
            0,
            0,
            0
        )
        setCompoundDrawablePadding(2.dpInt)
    }

    /**
     * Color of the mask drawn as the avatar frame's foreground.
     */
    private val maskColor = Color.parseColor("#B2000000")

    private val avatarFrame: StyledImageView = createImageDefault {
        setBackgroundResource(R.drawable.custom_voice_avatar_bg)
        foreground = GradientDrawable().apply {
            setColor(maskColor)
        }
    }

    private val avatarImage: ShapeableImageView = createImageWithScale(
        width = 106.dpInt,
        height = 106.dpInt
    ) {
        // Placeholder drawn centered and unscaled until setAvatarUri switches the image to
        // CENTER_CROP.
        setImageResource(R.drawable.sel_custom_voice_avatar_add)
        scaleType = ImageView.ScaleType.CENTER
        setCornerRadius(12.dp)
        applyRippleBackground()
        setDebouncedClickListener {
            // Opens the source chooser as a bottom sheet; the chosen image comes back to this view
            // through ResultHandler, which calls setAvatarUri.
            VoiceSourcePanel(context).showBottomSheet(0)
        }
    }

    private val nameEditor: CustomBox = createBoxDefault {
        setPadding(16.dpInt)
        setTextColor(Color.WHITE)
        setTextSize(24f)
        setFontWeight(600)
        setText(R.string.custom_voice_name_hint)
        setDimmed(false)
        // Deferred until layout so the IME shift is installed after the box has its size.
        doOnLayout { installImeShift(100.dpInt) }
    }

    private val nextButton = createTitledText(
        titleRes = R.string.hint_continue
    ).apply {
        updateMargins(start = 16.dpInt, top = 6.dpInt, end = 16.dpInt)
        setDimmed(false)
        setDebouncedClickListener {
            Analytics.logEvent("myVoice_customizeNamePage_continue_click")
            viewModel.apply {
                this.avatarUri = this@AvatarNameView.avatarUri
                // Takes the raw editor text; no blank check is made here.
                this.modelName = nameEditor.text.toString()
                // With no balance left, the purchase path runs instead of upload; avatar and name
                // are already on the view model, so a later upload after purchase can use them.
                if (balance <= 0) {
                    (context as? ZenvoNixActivity)?.let { activity ->
                        val isVip = VipManager.vipStatus.value ?: false
                        val hasSubscription = MMKV.defaultMMKV().getBoolean("has_subscription", false)
                        // In production the live VIP status decides, treating an unset value as
                        // false; in other environments the has_subscription flag read from MMKV
                        // decides.
                        val hasActiveSub = if (AppConfig.isProdEnv) isVip else hasSubscription
                        if (hasActiveSub) {
                            // Subscribers open the purchase screen through cropLauncher, others
                            // get the pay guide through shareLauncher; if the context is not a
                            // ZenvoNixActivity, neither runs.
                            activity.cropLauncher.launch(Intent(activity, AliPayPurchaseActivity::class.java))
                        } else {
                            openPayGuide(activity, "ZenvoNix", activity.shareLauncher)
                        }
                    }
                } else {
                    // Passes false here, while ResultHandler calls upload(true) after a successful
                    // purchase result.
                    upload(false)
                }
            }
        }
    }

    init {
        // States 0 and 2 dismiss the loading panel and 1 shows it; 2 also opens InitialPadding as
        // a dialog, and any other state is ignored.
        viewModel.uiState.observe(context as LifecycleOwner) {
            val state = it.state
            if (state == 0) {
                uploadingDialog.dismiss()
            } else if (state == 1) {
                uploadingDialog.show()
            } else if (state == 2) {
                uploadingDialog.dismiss()
                InitialPadding(context).showDialog()
            }
        }
        viewModel.errorCode.observe(context) {
            // Only code 1910 is handled: it shows the voice_count_reach_limit toast, then sets the
            // code back to 0.
            if (it == 1910) {
                ToastUtils.showViewToast(this, R.string.voice_count_reach_limit)
                viewModel.errorCode.setValueIfChanged(0)
            }
        }
    }

    fun setAvatarUri(uri: Uri?) {
        // A null uri is ignored, which leaves any earlier avatar and styling in place.
        if (uri != null) {
            avatarUri = uri
            avatarImage.apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setStrokeColor(ColorStateList.valueOf(Color.parseColor("#9590D0")))
                setStrokeWidth(0.5.dp)
            }
            // Both start with setDimmed(false) and switch to true once an avatar has been chosen.
            nameEditor.setDimmed(true)
            nextButton.setDimmed(true)
            // Loads the image after the crop and stroke settings are applied.
            avatarImage.loadCompressedImage(uri.toString())
        }
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        (nextButton.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = getDimensionPixels(2131165266)
        // Each child is measured against the parent's full specs with no space already used, so
        // its size comes from its own layout params and margins.
        children.forEach {
            measureChildWithMargins(
                it,
                wSpec, 0,
                hSpec, 0
            )
        }
        setMeasuredDimension(wSpec, hSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Placed at the top-left corner; every other vertical position chains from the header's
        // bottom or from the parent's bottom.
        headerView.layoutStart(0, 0)

        // title view
        titleView.run {
            layoutAligned(
                x = marginLeft,
                y = headerView.bottom + marginTop,
                gravity = Gravity.START
            )
        }
        // hint view
        hintView.run {
            layoutAligned(
                x = marginLeft,
                y = titleView.bottom + marginTop,
                gravity = Gravity.START
            )
        }
        nextButton.run {
            // y is the parent height minus the button's height with margins, so the button and its
            // margins end at the parent's bottom edge.
            layoutAligned(
                x = marginLeft,
                y = b - t - getHeightWithMargins(),
                gravity = Gravity.START
            )
        }

        // avatar frame
        val top = (hintView.bottom + nextButton.top) / 2 - (avatarFrame.getHeightWithMargins() + nameEditor.getHeightWithMargins()) / 2
        // Frame and name box are centered as one block between the hint's bottom and the button's
        // top, for example hint bottom 300, button top 1500, frame 200 and name box 100 with
        // margins give top = 900 - 150 = 750.
        avatarFrame.layoutAligned(
            x = 0,
            y = top + avatarFrame.marginTop,
            gravity = Gravity.CENTER_HORIZONTAL
        )
        // Takes the frame's top and the same horizontal centering, so the image sits over the
        // frame.
        avatarImage.layoutAligned(
            x = 0,
            y = avatarFrame.top,
            gravity = Gravity.CENTER_HORIZONTAL
        )

        // Placed below the frame, separated by the name box's own top margin.
        nameEditor.layoutAligned(
            x = 0,
            y = avatarFrame.bottom + nameEditor.marginTop,
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }
}
