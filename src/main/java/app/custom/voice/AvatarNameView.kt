/*
 * Builds a full-screen page where the user picks an avatar image and edits a name, then continues
 * through a confirmation step to ContinueClickHandler. It lays out its children by hand. onMeasure
 * measures every child against the full parent specs. onLayout stacks the back button, top bar,
 * title and caption at the top, pins the continue button to the bottom and centers the avatar and
 * the name field in the gap between them. The view model is shared with the hosting activity, and
 * its uiState and errorCode drive the uploading dialog and the policy dialog. The context must be
 * a ComponentActivity that is also a LifecycleOwner, since both casts run during construction.
 */
package app.custom.voice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.graphics.toColorInt
import androidx.core.view.children
import androidx.core.view.setPadding
import androidx.lifecycle.LifecycleOwner
import app.dialog.PolicyView
import app.generating.CopyrightStatementView
import app.ui.applyRippleBackground
import app.ui.createBox as createBoxView
import app.ui.createCustomTextView
import app.ui.createImageView
import app.ui.createScaledImageView
import app.ui.getCenterY
import app.ui.getDimensionPixels
import app.ui.getHeightWithMargins
import app.ui.getMeasuredHalfHeight
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.toPx
import app.ui.toPxInt
import app.ui.base.textButton as createActionButton
import app.ui.base.createIconButton
import app.ui.base.createSubtitleView
import app.ui.base.setDimmed
import app.ui.base.showDialog
import app.util.DialogUtils.showCopyrightOnce as confirmThenRun
import app.util.isLandscape
import app.util.loadIm300 as loadCompressedImage
import app.util.setCornerRadius
import com.cydetro.ralnerix.R

class AvatarNameView(context: Context) : ViewGroup(context) {
    /**
     * Scoped to the hosting activity, so this view and ContinueClickHandler, which reads
     * page.viewModel, work on the same ZenvoNixViewModel instance.
     */
    internal val viewModel by (this.context as ComponentActivity).viewModels<ZenvoNixViewModel>()
    /**
     * Created on first access, which happens on the first uiState whose top is 0 or 1.
     */
    private val uploadingDialog by lazy { showDialog(UploadingDialog(context)) }
    private val contentLayout = createIconButton(R.drawable.baseline_arrow_back_24)
    private val topBar = createSubtitleView(R.string.action_bar_title_custom_voice)
    private val titleText = createCustomTextView {
        setMarginsDefaulted(16.toPxInt(), 24.toPxInt(), 16.toPxInt())
        setTextColor(Color.WHITE)
        textSize = 32f
        setFontWeight(600)
        setText(R.string.custom_voice_title)
    }
    private val captionText = createCustomTextView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        setMarginsDefaulted(16.toPxInt(), 16.toPxInt(), 16.toPxInt())
        setTextColor(Color.WHITE)
        textSize = 12f
        setText(R.string.custom_voice_hint)
    }
    /**
     * Used as the frame's foreground, so it is drawn over the frame's background resource.
     */
    private val scrimColor = "#B2000000".toColorInt()
    private val avatarFrame = createImageView {
        setBackgroundResource(R.drawable.custom_voice_frame)
        foreground = GradientDrawable().apply { setColor(scrimColor) }
    }
    /**
     * Laid out at avatarFrame's top edge. Until an image is chosen, it shows the camera icon
     * centered and unscaled.
     */
    private val avatarImage = createScaledImageView(106.toPxInt(), 106.toPxInt()) {
        setImageResource(R.drawable.baseline_camera_alt_24)
        scaleType = ImageView.ScaleType.CENTER
        setCornerRadius(12.toPx)
        applyRippleBackground()
        setDebouncedClickListener(ImagePickHandler(context))
    }

    var avatarUri: Uri? = null
        set(value) {
            // A null assignment is ignored and keeps the previous URI and look.
            if (value == null) return
            field = value
            avatarImage.scaleType = ImageView.ScaleType.CENTER_CROP
            avatarImage.strokeColor = ColorStateList.valueOf("#9590D0".toColorInt())
            avatarImage.strokeWidth = 0.5.toPx
            // Both fields start with setDimmed(false) and are switched to true once an image is
            // set.
            nameEditText.setDimmed(true)
            continueButton.setDimmed(true)
            avatarImage.loadCompressedImage(value)
        }
    internal val nameEditText = createBoxView {
        setText(R.string.custom_voice_name_edit_text)
        setPadding(16.toPxInt())
        setTextColor(Color.WHITE)
        textSize = 24f
        setFontWeight(600)
        setDimmed(false)
    }
    private val continueButton = createActionButton(R.string.custom_voice_continue).apply {
        setMarginsDefaulted(16.toPxInt(), 6.toPxInt(), 16.toPxInt())
        setDimmed(false)
        setDebouncedClickListener {
            confirmThenRun(CopyrightStatementView(context), ContinueClickHandler(this@AvatarNameView, context))
        }
    }
    init {
        // Values of top other than 0 and 1 leave the dialog as it is.
        viewModel.uiState.observe(context as LifecycleOwner) { state ->
            when (state.top) {
                1 -> uploadingDialog.show()
                0 -> uploadingDialog.dismiss()
            }
        }
        // Only code 1910 opens the policy dialog, and its confirm callback receives this view.
        viewModel.errorCode.observe(context as LifecycleOwner) { code ->
            if (code == 1910) {
                showDialog(PolicyView(context).apply {
                    confirmCallback = PolicyConfirmHandler(this@AvatarNameView)
                })
            }
        }
    }

    /**
     * The button's bottom margin is set before measuring because measureChildWithMargins and
     * onLayout both read it.
     */
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        (continueButton.layoutParams as? MarginLayoutParams)?.bottomMargin = getDimensionPixels(R.dimen.view1)
        // Each child gets the full parent specs with no space marked as used, because placement is
        // done by hand in onLayout.
        for (child in children) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(
        changed: Boolean,
        l1: Int,
        t1: Int,
        r1: Int,
        b1: Int
    ) {
        // The back button sits at the top-left corner in both orientations.
        contentLayout.layoutStart(0, 0)
        // In landscape the top bar is not placed, and the title is centered vertically on the back
        // button's center line.
        if (isLandscape()) {
            titleText.layoutAligned(
                0,
                contentLayout.getCenterY() - titleText.getMeasuredHalfHeight(),
                Gravity.CENTER_HORIZONTAL
            )
        } else {
            topBar.layoutAligned(0, 0, Gravity.CENTER_HORIZONTAL)
            // In portrait the title starts below the top bar, offset by its own top margin.
            titleText.layoutAligned(
                (titleText.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
                topBar.bottom + ((titleText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
                Gravity.START
            )
        }
        captionText.layoutAligned(
            (captionText.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            titleText.bottom + ((captionText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )
        // The button's top is the parent's height minus its height and margins, so the bottom
        // margin set in onMeasure stays free below it.
        continueButton.layoutAligned(
            (continueButton.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            b1 - t1 - continueButton.getHeightWithMargins(),
            Gravity.START
        )
        // Center the avatar and the name field together between the caption and the button
        val avatarFrameTop =
            (captionText.bottom + continueButton.top) / 2 -
                (avatarFrame.getHeightWithMargins() + nameEditText.getHeightWithMargins()) / 2 +
                ((avatarFrame.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        // Take captionText.bottom 300, continueButton.top 1100, frame height with margins 200,
        // field 100 and frame top margin 20. The midpoint is 700, minus half of 300 gives 550, and
        // adding 20 gives a frame top of 570. The margin is added because the centered block
        // begins at the margin's outer edge.
        avatarFrame.layoutAligned(0, avatarFrameTop, Gravity.CENTER_HORIZONTAL)
        // The image shares the frame's top and horizontal center, so it sits over the frame.
        avatarImage.layoutAligned(0, avatarFrame.top, Gravity.CENTER_HORIZONTAL)
        // The name field follows the frame's bottom plus its own top margin, which completes the
        // block centered above.
        nameEditText.layoutAligned(
            0,
            avatarFrame.bottom +
                ((nameEditText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.CENTER_HORIZONTAL
        )
    }
}
