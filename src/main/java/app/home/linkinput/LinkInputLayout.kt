/*
 * Builds a dialog where the user adds a link: they can open a separate link-entry sheet, paste a
 * web link from the clipboard, or choose a local video or document. Every child view is created in
 * a property initializer and positioned by hand. onMeasure sizes the children and sums one
 * vertical column for the height, and onLayout stacks that column by reading each previous view's
 * bottom. Every tap first calls notifyDismissed, then hands the work to the activity's
 * MainViewModel or opens another dialog.
 */
package app.home.linkinput

import app.analytics.Analytics
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import app.ui.base.BaseDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ui.screenHeight
import picker.PickerEvent
import record.DialogRecordLinkInput
import app.ui.centerCompoundDrawables
import app.ui.heightWithMargins
import app.ui.imageView
import app.ui.layoutAt as layoutAligned
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted as setMargins
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPx
import app.ui.toPxInt
import app.ui.widthWithMargins
import app.util.setValueIfChanged
import app.ui.main.MainViewModel
import app.ui.StyledImageView
import app.ui.StyledTextView

class LinkInputLayout(context: Context) : BaseDialog(context) {

    /**
     * This is the activity's instance of MainViewModel. The cast throws if the context is not a
     * ComponentActivity, and the lazy delegate is first resolved when a click handler reads it.
     */
    private val mainViewModel: MainViewModel by (context as ComponentActivity).viewModels()

    /**
     * It is not part of the height sum in onMeasure, so it occupies the band above the title
     * without adding to the measured height.
     */
    private val closeButton: StyledImageView = imageView {
        setMarginsDefaulted(top = 8.toPxInt(), end = 4.toPxInt())
        val p = 12.toPxInt()
        setPadding(p, p, p, p)
        setStrokedBackground(4.toPx())
        setImageResource(R.drawable.ic_delete)
        setDebouncedClickListener {
            super.notifyDismissed()
        }
    }

    private val titleView: StyledTextView = textView {
        setMarginsDefaulted(start = 16.toPxInt(), top = 56.toPxInt())
        setTextStyle(16.0f, R.color.mainColor, 500)
        setText(R.string.add_link)
    }

    private val subtitleView: StyledTextView = textView {
        setMarginsDefaulted(start = 16.toPxInt(), top = 12.toPxInt())
        setTextStyle(10.0f, R.color.c9, 400)
        setText(R.string.link_input_hint)
    }

    private val linkInputField: StyledTextView =
        textView(ViewGroup.LayoutParams.MATCH_PARENT, 40.toPxInt()) {
            setMarginsDefaulted(start = 16.toPxInt(), top = 16.toPxInt(), end = 16.toPxInt())
            setPadding(16.toPxInt(), 0, 16.toPxInt(), 0)
            setHint(R.string.paste_or_input_link_hint)
            includeFontPadding = false
            textSize = 12.0f
            setTextColor(Color.WHITE)
            setHintTextColor(resolveColor(R.color.c9))
            gravity = Gravity.CENTER_VERTICAL

            setStrokedBackground(20.toPx(), resolveColor(R.color.c7))
            // Tapping the field does not edit text here. It dismisses this dialog and opens
            // DialogRecordLinkInput in a new BottomSheetDialog, whose own dismiss callback closes
            // that sheet.
            setDebouncedClickListener {
                super.notifyDismissed()

                val contentDialog = BottomSheetDialog(context)
                val contentDialogView = DialogRecordLinkInput(context)
                contentDialogView.setDismissCallback { contentDialog.dismiss() }
                contentDialog.setContentView(contentDialogView)
                // The sheet opens fully expanded, and its peek height equals the screen height, so
                // even a collapsed state still shows the whole sheet.
                contentDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                contentDialog.behavior.W_3 = false
                contentDialog.behavior.peekHeight = context.screenHeight
                contentDialog.show()
                Analytics.logEvent("home_inputLink_click")
            }
        }

    private val pasteButton: StyledTextView =
        textView(80.toPxInt(), 40.toPxInt()) {
            setMarginsDefaulted(top = 16.toPxInt(), end = 16.toPxInt())
            setPadding(16.toPxInt(), 0, 16.toPxInt(), 0)
            setTextStyle(12.0f, R.color.mainColor, 500)
            setText(R.string.paste)
            includeFontPadding = false
            gravity = Gravity.CENTER
            setHorizontalGradientBackground(
                20.toPx(),
                context.resources.getIntArray(R.array.pink_array)
            )
            // This click logs the same analytics event as the link field, so both entry paths are
            // counted under one name.
            setDebouncedClickListener {
                super.notifyDismissed()

                val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // With no clip or no text, the safe-call chain yields null and toString turns it
                // into the string "null". That string has no http scheme, so it fails the check
                // below.
                val paste = manager.primaryClip?.getItemAt(0)?.text.toString()
                val pickerEvent = mainViewModel.pickerEvent
                val check = Regex("^(http|https)://[a-zA-Z0-9-.]+(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9-._?,'/\\+&%\$#=~])*\$")
                val link = paste.takeIf { s -> s matches check }

                // Only a pasted web link replaces the current one
                if (link != null) {
                    // The link is stored before the state changes, so anything reacting to the
                    // LINK state reads the new link.
                    pickerEvent.link = link
                    pickerEvent.state.setValueIfChanged(PickerEvent.Kind.LINK)
                }

                Analytics.logEvent("home_inputLink_click")
            }
        }

    private val captionView: StyledTextView = textView {
        setMarginsDefaulted(start = 16.toPxInt(), top = 30.toPxInt())
        setTextStyle(16.0f, R.color.mainColor, 500)
        setText(R.string.add_link_desc)
    }

    private val firstActionButton: StyledTextView =
        textView(ViewGroup.LayoutParams.MATCH_PARENT, 80.toPxInt()) {
            setTextStyle(16.0f, R.color.mainColor, 400)
            setText(R.string.choose_video)
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_my_medias, 0, 0, 0)
            compoundDrawablePadding = 8.toPxInt()
            setStrokedBackground(16.toPx(), resolveColor(R.color.c7))

            // A newly created view has normally not been laid out yet, so the listener path is the
            // one usually taken here.
            val listener = CenterDrawablesOnLayout(this)
            when (isLaidOut && !isLayoutRequested) {
                true -> centerCompoundDrawables()
                else -> addOnLayoutChangeListener(listener)
            }
            setDebouncedClickListener {
                super.notifyDismissed()
                mainViewModel.pickVideo(context)
            }
        }

    /**
     * Shares a row with the first action button. Only its start and end margins are set, because
     * onLayout takes its top from the first button.
     */
    private val secondActionButton: StyledTextView =
        textView(ViewGroup.LayoutParams.MATCH_PARENT, 80.toPxInt()) {
            setTextStyle(16.0f, R.color.mainColor, 400)
            setText(R.string.choose_yt_video)
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_youtube2, 0, 0, 0)
            compoundDrawablePadding = 8.toPxInt()
            setStrokedBackground(16.toPx(), resolveColor(R.color.c7))

            val listener = CenterDrawablesOnLayout(this)
            when (isLaidOut && !isLayoutRequested) {
                true -> centerCompoundDrawables()
                else -> addOnLayoutChangeListener(listener)
            }
            setDebouncedClickListener {
                super.notifyDismissed()
                mainViewModel.pickDocument(context)
            }
        }

    /**
     * setMargins is setMarginsDefaulted under an import alias, called here with positional values.
     * The first button's margins feed both its measured width and the height sum in onMeasure.
     */
    init {
        firstActionButton.setMargins(16.toPxInt(), 12.toPxInt(), 4.toPxInt(), 34.toPxInt())
        secondActionButton.setMarginsDefaulted(start = 4.toPxInt(), end = 16.toPxInt())
    }

    /**
     * Each child is measured against widthSize and widthMode, and widthSize itself is reported as
     * the width.
     */
    override fun onMeasure(widthSize: Int, widthMode: Int) {
        measureChild(closeButton, widthSize, widthMode)
        measureChild(titleView, widthSize, widthMode)
        measureChild(subtitleView, widthSize, widthMode)
        measureChildWithMargins(linkInputField, widthSize, 0, widthMode, 0)
        measureChild(pasteButton, widthSize, widthMode)
        measureChild(captionView, widthSize, widthMode)
        // Each action button is measured with half the spec size marked as used. With a 1080px
        // spec, 540px counts as used, and each button gets 540px less its horizontal margins.
        val halfWidth = MeasureSpec.getSize(widthSize) / 2
        measureChildWithMargins(firstActionButton, widthSize, halfWidth, widthMode, 0)
        measureChildWithMargins(secondActionButton, widthSize, halfWidth, widthMode, 0)

        var y = 0
        // Only the left column is summed. The close and paste buttons sit beside other views, and
        // the second action button shares the first one's row. For a column of 20, 40, 56, 50 and
        // 126px including margins, y is 292.
        listOf(titleView, subtitleView, linkInputField, captionView, firstActionButton)
            .forEach { y += it.heightWithMargins }
        // resolveSize returns y under an unspecified spec, caps it at the spec size under AT_MOST,
        // and returns the spec size under EXACTLY.
        setMeasuredDimension(widthSize, resolveSize(y, widthMode))
    }

    /**
     * The calls run top to bottom because each y reads the bottom or top of a view placed by an
     * earlier call. Moving one call earlier would make it read bounds left over from the previous
     * layout pass.
     */
    override fun onLayout(sizeChanged: Boolean, l: Int, t: Int, r: Int, b: Int) {
        closeButton.layoutAligned(
            x = closeButton.marginRight, y = closeButton.marginTop,
            gravity = Gravity.END
        )
        titleView.layoutAligned(
            x = titleView.marginLeft, y = titleView.marginTop,
            gravity = Gravity.START
        )
        subtitleView.layoutAligned(
            x = subtitleView.marginLeft, y = titleView.bottom + subtitleView.marginTop,
            gravity = Gravity.START
        )
        linkInputField.layoutAligned(
            x = linkInputField.marginLeft,
            y = subtitleView.bottom + linkInputField.marginTop,
            gravity = Gravity.START
        )
        // The paste button takes its y from the subtitle, as the link field does, so the two share
        // a row. It is placed from the end side using its right margin.
        pasteButton.layoutAligned(
            x = pasteButton.marginRight,
            y = subtitleView.bottom + pasteButton.marginTop,
            gravity = Gravity.END
        )
        captionView.layoutAligned(
            x = captionView.marginLeft, y = linkInputField.bottom + captionView.marginTop,
            gravity = Gravity.START
        )
        firstActionButton.layoutAligned(
            x = firstActionButton.marginLeft,
            y = captionView.bottom + firstActionButton.marginTop,
            gravity = Gravity.START
        )
        // This must follow the first button's placement, because x is that button's measured width
        // plus margins and y copies its top.
        secondActionButton.layoutAligned(
            x = firstActionButton.widthWithMargins + secondActionButton.marginLeft,
            y = firstActionButton.top,
            gravity = Gravity.START
        )
    }
}
