/*
 * Shows a screen where the user picks an avatar picture and names a custom voice, then continues
 * to upload it. The ViewGroup measures every child with margins and places each one by hand: a
 * background image, a title and heading that depend on orientation, a hint, a continue button at
 * the bottom, and the avatar and name field centered between them. The name field and button stay
 * inactive until setAvatarUri accepts a picture. Continue copies the avatar and name into the
 * activity's CustomVoiceViewModel, then uploads or opens a payment flow, while the view model's
 * upload state shows or hides an uploading dialog.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity
import com.cydetro.common.showToast
import com.tencent.mmkv.MMKV

import app.util.isLandscape
import helpers.openSubscription
import app.util.setCornerRadius as roundCorners
import app.analytics.logEvent
import viewmodels.CustomVoiceViewModel
import app.ui.applyPressEffect as addClickEffect
import app.ui.getDimensionPixels as dimen
import app.ui.dp
import app.ui.dpFloat
import app.ui.editText
import app.ui.imageView
import app.ui.layoutAt
import app.ui.layoutAt as layoutChild
import app.ui.heightWithMargins as measuredBottom
import app.ui.occupiedHeight
import app.ui.setDebouncedClickListener as onClick
import app.ui.padding
import app.ui.setFontWeight
import app.ui.shapeableImageView
import app.ui.textView
import app.ui.heightWithMargins as totalHeight
import app.ui.base.textButton as actionButton
import app.ui.base.asDialog
import app.ui.base.setDimmed as setActive
import app.ui.base.createTitleView as titleText
import app.ui.imageView as topImage

class EditVoiceLayout(context: Context) : ViewGroup(context) {
    /**
     * The context must be a ComponentActivity or this cast throws, and the view model is scoped to
     * that activity, so it is shared with anything else that asks the same activity for
     * CustomVoiceViewModel.
     */
    private val viewModelLazy = (context as ComponentActivity).viewModels<CustomVoiceViewModel>()
    /**
     * The dialog is built only when the upload-state observer first touches it.
     */
    private val uploadingDialogLazy = lazy { UploadingLayout(context).asDialog() }
    private val imageView = topImage(R.drawable.ic_pure_main_background)
    private val titleView = titleText(R.string.name_your_voice)
    private val headingView = textView {
        padding(16.dp, 24.dp, 16.dp)
        setTextColor(Color.WHITE)
        textSize = 32f
        setFontWeight(600)
        setText(R.string.voice_is_fun)
    }
    private val hintView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        padding(16.dp, 16.dp, 16.dp)
        setTextColor(Color.WHITE)
        textSize = 12f
        setText(R.string.tap_to_upload)
    }
    private val overlayColor = Color.parseColor("#B2000000")
    private val avatarFrame = imageView {
        setBackgroundResource(R.drawable.creation_upload_image_frame)
        foreground = GradientDrawable().apply {
            setColor(overlayColor)
        }
    }
    private val avatarImage = shapeableImageView(106.dp, 106.dp) {
        setImageResource(R.drawable.ic_creation_add_image)
        scaleType = ImageView.ScaleType.CENTER
        roundCorners(12.dpFloat)
        addClickEffect()
        onClick(AvatarClickListener(context))
    }
    private val nameInput = editText {
        setPadding(16.dp)
        setTextColor(Color.WHITE)
        textSize = 24f
        setFontWeight(600)
        setText(R.string.give_me_a_name)
        // Stays inactive until setAvatarUri accepts a picture.
        setActive(false)
    }
    private val continueButton = actionButton(R.string.next).apply {
        padding(16.dp, 6.dp, 16.dp)
        setActive(false)
        onClick {
            logEvent("myVoice_customizeNamePage_continue_click")
            // The avatar and name are copied into the view model at click time, so the latest
            // edits are what the upload or the later purchase flow sees.
            viewModel.avatarUri = avatarUri
            viewModel.voiceName = nameInput.text.toString()
            // Zero or negative credits take the payment branch instead of uploading.
            if (viewModel.credits <= 0) {
                val activity = context as? ZenvoNixActivity
                // Nothing happens with no credits unless the host is a ZenvoNixActivity.
                // Non-subscribers are sent to the subscription flow and subscribers to the
                // purchase screen.
                if (activity != null) {
                    // The flag is read from the default MMKV instance and counts as false when it
                    // has never been stored.
                    if (!MMKV.defaultMMKV().getBoolean("has_subscription", false)) {
                        activity.openSubscription("ZenvoNix", activity.subscriptionLauncher)
                    } else {
                        val intent = Intent(activity, PurchaseActivity::class.java)
                        activity.purchaseLauncher.launch(intent)
                    }
                }
            } else {
                viewModel.upload(false)
            }
        }
    }
    private val uploadingDialog by uploadingDialogLazy
    private var avatarUri: Uri? = null

    /**
     * Declared after continueButton but only read inside its click lambda, which runs after
     * construction has finished.
     */
    private val viewModel by viewModelLazy

    init {
        // Needs the context to be a LifecycleOwner. Status 1 shows the dialog, status 0 dismisses
        // it, and any other status leaves it as it is.
        viewModel.uploadState.observe((context as LifecycleOwner)) {
            val show = it.status == 1
            if (show) {
                uploadingDialog.show()
            } else if (it.status == 0) {
                uploadingDialog.dismiss()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        (continueButton.layoutParams as? MarginLayoutParams)?.bottomMargin =
            dimen(R.dimen.permissions_workflow_margin_bottom)
        children.forEach {
            // Every child gets the parent's specs with no used space, so children are free to
            // overlap and all positioning happens in onLayout.
            measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        imageView.layoutAt(0, 0)
        if (isLandscape) {
            // In landscape the heading is moved up from the image's bottom by its own occupied
            // height, so it sits over the lower part of the image, and the title view is not
            // placed.
            layoutChild(0, imageView.measuredBottom - headingView.occupiedHeight, Gravity.CENTER_HORIZONTAL, headingView)
        } else {
            layoutChild(0, 0, Gravity.CENTER_HORIZONTAL, titleView)
            layoutChild(headingView.marginLeft,
                titleView.bottom + headingView.marginTop,
                Gravity.START, headingView)
        }
        layoutChild(hintView.marginLeft,
            headingView.bottom + hintView.marginTop,
            Gravity.START, hintView)
        // The top is the layout height minus the button's height with margins, which pins the
        // button to the bottom edge.
        layoutChild(continueButton.marginLeft,
            bottom - top - continueButton.totalHeight,
            Gravity.START, continueButton)
        // Center the avatar and the name input between the hint and the continue button
        val middle = (hintView.bottom + continueButton.top) / 2
        val height = avatarFrame.totalHeight + nameInput.totalHeight
        val avatarTop = middle - height / 2
        layoutChild(0, avatarTop + avatarFrame.marginTop, Gravity.CENTER_HORIZONTAL, avatarFrame)
        // The image shares the frame's top and is centered the same way, so it is drawn over the
        // frame.
        layoutChild(0, avatarFrame.top, Gravity.CENTER_HORIZONTAL, avatarImage)
        layoutChild(0, avatarFrame.bottom + nameInput.marginTop, Gravity.CENTER_HORIZONTAL, nameInput)
    }

    fun setAvatarUri(uri: Uri?) {
        // A null uri changes nothing.
        if (uri == null) {
            return
        }
        // Switched before the size check, so a rejected picture still leaves the placeholder icon
        // cropped.
        avatarImage.scaleType = ImageView.ScaleType.CENTER_CROP
        // If the query returns no cursor or no rows, the size falls back to 0, which passes the
        // limit check.
        val size = avatarImage.context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
            } else 0L
        } ?: 0L
        // 10 × 1024 × 1024 = 10,485,760 bytes; the comparison is strict, so a file of exactly that
        // size is rejected.
        val maxSize = 10 * 1024L * 1024
        if (size < maxSize) {
            avatarUri = uri
            Glide.with(avatarImage.context).load(uri).into(avatarImage)
        } else {
            // An oversized picture is not kept, and the field and button stay as they were.
            showToast(avatarImage.context.getString(R.string.file_exceeds_limit, "10 MB"))
            return
        }
        // The border is added only for an accepted picture.
        avatarImage.strokeColor = ColorStateList.valueOf(Color.parseColor("#9590D0"))
        avatarImage.strokeWidth = 0.5.dpFloat
        // Accepting a picture is what unlocks naming and continuing.
        nameInput.setActive(true)
        continueButton.setActive(true)
    }
}
