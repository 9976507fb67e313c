/*
 * Shows the source picker: a title, a corner image, two tappable source cards and two caption
 * lines, arranged top to bottom. The local card opens the system document picker for audio and
 * passes the request to the hosting activity's launcher. The online card opens a bottom sheet
 * holding a link input. The cards are added as children in field order. onLayout places each view
 * from the laid-out bottom of the one above it, so the title must be placed before the cards and
 * the cards before the captions.
 */
package com.cydetro.ralnerix.ui.separation.select

import app.util.MimeTypes as AudioMimeTypes
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.DimenConverter
import app.ui.ViewClickBinder
import app.ui.ViewFactory
import app.ui.ViewStyler
import app.ui.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.BaseSheetLayout
import d6.BottomSheetPeekHeight
import app.ui.DimensionHelper
import T5.BottomSheetDismissListener
import app.ui.base.ImageTextViewFactory

class SelectSourceLayout(context: Context) : ViewGroup(context) {
    /**
     * Width -2 is wrap content; the fixed 44dp height is what the first card is positioned below.
     */
    private val titleText = ViewFactory.textView(this, width = -2, height = DimenConverter.dp(44), init = TitleTextStyle)
    private val selButton = ImageTextViewFactory.imageView(this, R.drawable.ic_gift)
    /**
     * Inside this apply, titleText resolves to the card's own field, not this layout's title, so
     * the text set here is the card's title; the card is added with the explicit outer this.
     */
    private val localSource = SourcItemView(context).apply {
        iconView.setImageResource(R.drawable.ic_folder)
        titleText.setText(R.string.local_source_title)
        descriptionText.setText(R.string.local_source_desc)
        this@SelectSourceLayout.addView(this)
        ViewClickBinder.setOnClick(this) {
            // The cast requires this layout to be created with a SeparationGuideActivity as its
            // context; any other context throws ClassCastException on tap.
            val activity = context as SeparationGuideActivity
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "audio/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, AudioMimeTypes.audioMimeTypes)
            activity.secondaryLauncher.launch(intent)
        }
    }
    private val onlineSource = SourcItemView(context).apply {
        iconView.setImageResource(R.drawable.ic_link)
        titleText.setText(R.string.source_from_link)
        descriptionText.setText(R.string.select_link_to_get_source_desc)
        this@SelectSourceLayout.addView(this)
        ViewClickBinder.setOnClick(this) {
            // A new dialog is built on every tap, and the link input receives a
            // BottomSheetDismissListener built on that dialog as its dismissCallback.
            val dialog = BottomSheetDialog(context).apply {
                val input: BaseSheetLayout = LinkInputLayout(context)
                input.dismissCallback = BottomSheetDismissListener(this)
                setContentView(input)
                behavior.K(3)
                behavior.W_3 = true
                behavior.J(BottomSheetPeekHeight.calculate(context))
            }
            dialog.show()
        }
    }
    private val selText = ViewFactory.textView(this, init = CaptionTextStyle)
    private val hintText = ViewFactory.textView(this, init = HintTextStyle)

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Each child is measured against this view's own specs with no space counted as used.
        // measureChildWithMargins casts each child's layout params to MarginLayoutParams, so every
        // child needs them.
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        ViewUtils.layoutAt(selButton, 0, 0)
        // The title's laid-out bottom is the anchor for both cards and the captions below them.
        ViewUtils.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL, titleText)
        // Source items and texts are stacked vertically below the title.
        ViewUtils.layoutWithGravity(
            localSource.marginLeft,
            titleText.bottom + localSource.marginTop,
            Gravity.START,
            localSource
        )
        ViewUtils.layoutWithGravity(
            onlineSource.marginLeft,
            localSource.bottom + onlineSource.marginTop,
            Gravity.START,
            onlineSource
        )
        // The caption and hint are centred horizontally, and their spacing comes from the top
        // margins set in their style objects.
        ViewUtils.layoutWithGravity(0, onlineSource.bottom + selText.marginTop, Gravity.CENTER_HORIZONTAL, selText)
        ViewUtils.layoutWithGravity(0, selText.bottom + hintText.marginTop, Gravity.CENTER_HORIZONTAL, hintText)
    }

    /**
     * Each style object is passed as the init block of ViewFactory.textView and sets text, colour
     * and size on the view it creates.
     */
    private object TitleTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                setText(R.string.select_audio_and_video)
                setTextColor(Color.WHITE)
                textSize = 18f
                ViewStyler.setFontWeight(this, 600)
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    private object CaptionTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                ViewStyler.setMargins(this, top = DimensionHelper.textViewDp(this, "\$this\$textView", 32))
                setTextColor(Color.WHITE)
                textSize = 12f
                setText(R.string.faster_mvoie_detect_supported)
            }
        }
    }

    private object HintTextStyle : Function1<TextView, Unit> {
        override fun invoke(view: TextView) {
            view.apply {
                ViewStyler.setMargins(this, top = DimensionHelper.textViewDp(this, "\$this\$textView", 2))
                setTextColor(ViewUtils.getColor(this, R.color.bg_66ffffff))
                textSize = 12f
                setText(R.string.select_source_hint)
            }
        }
    }
}
