package app.separation.guide

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.base.createIconButton
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import metrics.ViewMeasureUtils
import app.recorditem.SheetDismissCallback
import app.recorditem.WindowInsetsListener
import app.ui.layoutAt as alignStartTop
import app.ui.dp
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setMarginsDefaulted
import app.ui.textView
import app.util.MimeTypes

class SourceOptionsView(context: Context) : ViewGroup(context) {

    private val titleView = textView(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dp) {
        setText(R.string.prefs_add_the_audio)
        setTextColor(Color.WHITE)
        textSize = 18f
        setFontWeight(600)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val backgroundView = createIconButton(R.drawable.ic_round_arrow_back_ios_new_24)
    private val firstOption = GuideHeaderView(context).apply {
        iconView.setImageResource(R.drawable.ic_round_playlist_play_24)
        titleView.setText(R.string.complete_song_task)
        subtitleView.setText(R.string.choose_songs_task)

        // Each card adds itself to this group as soon as it is built, so the two cards keep their
        // declaration order among the children.
        this@SourceOptionsView.addView(this)
        setDebouncedClickListener {
            val sheet = BottomSheetDialog(context)
            val content = OptionSheetContent(context).apply {
                // The sheet content is given a SheetDismissCallback built on this same sheet.
                dismissCallback = SheetDismissCallback(sheet)
            }
            sheet.setContentView(content)
            sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The sheet opens fully expanded, and skipCollapsed makes a downward drag go straight
            // to hidden instead of stopping at the peek height set next.
            sheet.behavior.skipCollapsed = true
            sheet.behavior.peekHeight = ViewMeasureUtils.peekHeight(context)
            sheet.window?.decorView?.setOnApplyWindowInsetsListener(WindowInsetsListener(0))
            sheet.show()
        }
    }
    private val secondOption = GuideHeaderView(context).apply {
        iconView.setImageResource(R.drawable.ic_round_record_voice_over_24)
        titleView.setText(R.string.separate_the_audio)
        subtitleView.setText(R.string.upload_audio_to_separate_vocals)

        this@SourceOptionsView.addView(this)
        setDebouncedClickListener {
            // The click needs the context to be a SeparationGuideActivity, because the picked
            // document's result is delivered to that activity's secondaryLauncher.
            val activity = context as SeparationGuideActivity
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.type = "audio/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.audioMimeTypes)
            activity.secondaryLauncher.launch(intent)
        }
    }

    private val noteView = textView {
        setMarginsDefaulted(top = 32.dp)
        setTextColor(Color.WHITE)
        textSize = 12f
        setText(R.string.separation_challenge)
    }
    private val footerView = textView {
        setMarginsDefaulted(top = 2.dp)
        setTextColor(resolveColor(R.color.colorOnSurfaceVariant))
        textSize = 12f
        setText(R.string.prefs_separation_copyright)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // alignStartTop and layoutAligned both alias app.ui.layoutAt; this call leaves out
        // gravity, so it uses that function's default.
        backgroundView.alignStartTop(0, 0)
        titleView.layoutAligned(0, 0, Gravity.CENTER_HORIZONTAL)
        // Each element's top is the previous element's bottom plus its own top margin, so changing
        // a margin shifts every element below it.
        firstOption.layoutAligned(
            firstOption.marginLeft,
            titleView.bottom + firstOption.marginTop,
            Gravity.START,
        )
        secondOption.layoutAligned(
            secondOption.marginLeft,
            firstOption.bottom + secondOption.marginTop,
            Gravity.START,
        )
        noteView.layoutAligned(
            0,
            secondOption.bottom + noteView.marginTop,
            Gravity.CENTER_HORIZONTAL,
        )
        footerView.layoutAligned(
            0,
            noteView.bottom + footerView.marginTop,
            Gravity.CENTER_HORIZONTAL,
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Every child is measured against the full width and height with nothing counted as used.
        // The vertical stacking exists only in onLayout, so children are not shrunk when their
        // total height exceeds the view.
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
