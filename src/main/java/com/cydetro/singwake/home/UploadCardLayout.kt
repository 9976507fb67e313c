/*
 * Shows an upload card that either prompts for a background music file or shows the chosen file's
 * name and size with a trash button. The activity's VoiceViewModel drives it: each change of
 * selectedFile swaps which children are visible and fills their text, and the trash button empties
 * the selection. onMeasure sizes the children and onLayout places them by hand: the icon on the
 * left, name and size beside it, and the button at the right edge.
 */
package com.cydetro.singwake.home

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.cydetro.common.LifecycleViewGroup
import com.cydetro.singwake.R
import model.VoiceViewModel
import app.ui.setDebouncedClickListener as click
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.gradientDrawable
import app.ui.imageView
import app.ui.layoutWidth
import app.ui.layoutAt as place
import app.ui.setMarginsDefaulted as setMargin
import app.ui.setTextStyle
import app.ui.textView
import app.ui.with
import app.ui.withBorder
import java.util.Locale

class UploadCardLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * The cast requires an activity context; the model is the activity's instance, shared with
     * anything else in that activity using it.
     */
    private val viewModel by (context as ComponentActivity).viewModels<VoiceViewModel>()

    private val hintView = textView {
        setTextStyle(16F, R.color.gray400, 400)
        setText(R.string.click_to_upload_bgm)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload, 0, 0, 0)
        compoundDrawablePadding = 4.dp
    }
    private val iconView = imageView {
        setMargin(left = 16.dp)
        setImageResource(R.drawable.ic_music_note)
    }
    private val fileNameView = textView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        setMargin(left = 16.dp)
        setTextStyle(16F, R.color.gray400, 500)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.MIDDLE
    }

    private val fileSizeView = textView {
        setMargin(left = 16.dp)
        setTextStyle(12F, 2131099725, 400)
    }
    private val clearButton = imageView {
        setMargin(right = 6.dp)
        setPadding(10.dp, 10.dp, 10.dp, 10.dp)
        setImageResource(R.drawable.ic_trash)
        click {
            viewModel.clearSelected()
        }
    }

    init {
        layoutParams = MarginLayoutParams(-1, 80.dp)
        background = gradientDrawable(null, color(2131099729).with(0.8F))
            .withBorder(color(R.color.gray400).with(0.6F), 1.dp, 16.dpF)
    }
    override fun onReady() {
        // Observing with the activity as owner ties updates to the activity's lifecycle.
        viewModel.selectedFile.observe(context as LifecycleOwner) {
            hintView.isVisible = it == null
            fileNameView.isVisible = it != null
            iconView.isVisible = it != null
            fileSizeView.isVisible = it != null
            clearButton.isVisible = it != null
            fileNameView.text = it?.name.orEmpty()
            // Bytes are divided twice by 1024: 3145728 bytes gives "3.00 MB". Locale.US keeps a
            // dot separator on any device. With no file the text is empty.
            fileSizeView.text = it?.let { "%.2f MB".format(Locale.US, it.length().toDouble() / 1024 / 1024) }.orEmpty()
            // The card accepts clicks only while no file is selected.
            setClickable(it == null)
        }
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        hintView.place(with = Gravity.CENTER)
        val iv = iconView
        // The icon's x is its left margin, or 0 if its params carry no margins.
        iv.place(x = (iv.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, with = Gravity.CENTER_VERTICAL)
        // Must run after the icon is placed, since it reads the icon's right edge, top and bottom.
        val nx = iv.right + ((fileNameView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
        fileNameView.place(x = nx, y = iv.top, with = Gravity.START)
        val sx = iv.right + ((fileSizeView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)
        fileSizeView.place(x = sx, y = iv.bottom, with = Gravity.START)
        // r - l is this view's width, so the button's right edge meets the card's.
        clearButton.place(x = r - l - clearButton.layoutWidth, with = Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measuring these first makes the icon and button widths known before the file name's
        // width is worked out.
        children.filter { it != fileNameView }.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        // The file name gets the width left beside the icon and the delete button.
        val w = iconView.layoutWidth + clearButton.layoutWidth + 76.dp
        measureChildWithMargins(fileNameView, widthMeasureSpec, w, heightMeasureSpec, 0)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
