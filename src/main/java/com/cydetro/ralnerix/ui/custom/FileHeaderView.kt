/*
 * Builds a header with a title, a tip line and two buttons side by side. The record button starts
 * RecordActivity through the host activity's recordLauncher. The upload button opens the system
 * document picker for audio through uploadLauncher. Both buttons log a click event. onMeasure
 * splits the free width between the two buttons before it measures the children, and onLayout
 * stacks the title, the tip and the button row, with upload pinned to the end of the record row.
 */
package com.cydetro.ralnerix.ui.custom

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.layoutAt as layoutChild
import app.ui.outerHeight
import app.ui.widthWithMargins as outerWidth
import app.ui.setGradientText
import app.ui.setMarginsDefaulted as setMargins
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import com.cydetro.ralnerix.ui.more.MenuItems
import app.analytics.logEvent as trackClick
import app.ui.base.createTitleView as labelView
import v5.MenuItemBinder
import Z5.AppInfo
import app.util.MimeTypes

class FileHeaderView(context: Context) : ViewGroup(context) {

    val titleView: AppCompatTextView
    val subtitleView: AppCompatTextView
    val recordView: AppCompatTextView
    val uploadView: AppCompatTextView

    init {
        // Index 0 feeds recordView and index 1 feeds uploadView; the lambdas capture the
        // constructor context and run only when clicked.
        val menuItems = arrayOf(
            MenuItems(
                R.string.custom_voice_record, R.drawable.ic_mic,
                {
                    // The cast runs only on click, so this view must be created with a
                    // ZenvoNixActivity context or the click throws ClassCastException.
                    val activity = context as ZenvoNixActivity
                    val intent = Intent(context, RecordActivity::class.java)
                    activity.recordLauncher.launch(intent)
                    trackClick("myVoice_uploadPage_record_click")
                }
            ),
            MenuItems(
                R.string.custom_voice_upload, R.drawable.ic_custom_upload,
                {
                    // Same cast as the record item, with the same requirement on the context.
                    val activity = context as ZenvoNixActivity
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        type = "audio/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.audioMimeTypes)
                    }
                    activity.uploadLauncher.launch(intent)
                    trackClick("myVoice_uploadPage_upload_click")
                }
            )
        )

        titleView = labelView(R.string.custom_file_title).apply {
            setMargins(dp(16), dp(16))
            // The gradient is applied only when the AppInfo flag is set; otherwise the label keeps
            // its default text color.
            if (AppInfo.useGradientText) setGradientText(2130903067, 2130903068)
        }
        subtitleView = textView(MATCH_PARENT, WRAP_CONTENT, style = {
            setMargins(dp(16), dp(8), dp(16))
            setTextColor(colorOf(2131100517))
            textSize = 12f
            setText(R.string.custom_file_tips)
        })
        // WRAP_CONTENT is only a starting value, because onMeasure overwrites this width on every
        // pass; the height stays at a fixed 48dp.
        recordView = textView(WRAP_CONTENT, dp(48), style = MenuItemBinder(menuItems[0])).apply {
            setMargins(dp(16), dp(20), dp(8), dp(24))
        }
        uploadView = textView(WRAP_CONTENT, dp(48), style = MenuItemBinder(menuItems[1])).apply {
            // Only the right margin matters here, because onLayout takes the top from recordView
            // and places this button from the end.
            setMargins(right = dp(16))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChild(titleView.marginLeft, titleView.marginTop, Gravity.START, titleView)
        // Each top is the previous sibling's bottom plus its own top margin, so the calls must run
        // in this order within one layout pass.
        layoutChild(subtitleView.marginLeft, titleView.bottom + subtitleView.marginTop, Gravity.START, subtitleView)
        layoutChild(recordView.marginLeft, subtitleView.bottom + recordView.marginTop, Gravity.START, recordView)
        // The upload button sits on the same row as the record button, aligned to the end
        layoutChild(uploadView.marginRight, recordView.top, Gravity.END, uploadView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 1080 px parent and outer widths of 120 and 80 give 1080 - 200 = 880.
        val innerWidth = parentWidth - recordView.outerWidth - uploadView.outerWidth
        // Integer division drops the remainder, so 881 also gives 440 to each button, and one
        // pixel stays unused.
        recordView.layoutParams.width = innerWidth / 2
        uploadView.layoutParams.width = innerWidth / 2

        // This must run after the widths are written so that the new layoutParams take effect in
        // this pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // uploadView is left out because it shares the record row and adds no height.
        val parentHeight = titleView.outerHeight + subtitleView.outerHeight + recordView.outerHeight
        setMeasuredDimension(widthMeasureSpec, resolveSize(parentHeight, heightMeasureSpec))
    }

}
