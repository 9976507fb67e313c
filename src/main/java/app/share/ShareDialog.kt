/*
 * Builds a confirmation dialog from four views stacked in the order they are added: a title, a
 * message, a gradient action button and an outlined cancel button. The action button runs the
 * activity's MainViewModel.saveVoice in the view model's scope on whatever track is set, then
 * closes the dialog. The measure and layout steps size the dialog to its children's total height
 * and place each child below the one before it.
 */
package app.share

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import androidx.core.view.marginTop
import app.ui.base.BaseDialog
import app.ui.createCustomViewDefault
import app.ui.getHeightWithMargins
import app.ui.launchInViewModelScope
import app.ui.layoutAt as layoutAligned
import app.ui.main.MainViewModel
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setMarginsDefaulted
import app.ui.setStrokedBackground
import app.ui.setTextStyle
import app.ui.toPx
import app.ui.toPxInt
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.TrackItem

/**
 * Asks before one of the user's trained voices is deleted; "delete" removes [track] from the
 * server and from this device, then leaves the home screen's edit mode.
 */
class ShareDialog(context: Context) : BaseDialog(context) {

    /**
     * This is the host activity's view model, shared with its other screens. The context must be a
     * ComponentActivity, or the cast fails.
     */
    private val viewModel: MainViewModel by (context as ComponentActivity).viewModels()

    /**
     * Set by the caller before the action button is tapped; null is passed on as it stands.
     */
    var track: TrackItem? = null

    init {
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 28.toPxInt())
            setText(R.string.delete_record_dialog_title2)
            setTextStyle(20f, R.color.color_black_FF1A1A1A, 600)
        })
        createCustomViewDefault(init = {
            setMarginsDefaulted(top = 12.toPxInt())
            setText(R.string.i_record_this_item_delete)
            setTextStyle(16f, R.color.color_black_FF1A1A1A, 400)
        })
        createCustomViewDefault(-1, 44.toPxInt(), init = {
            setMarginsDefaulted(top = 24.toPxInt())
            setText(R.string.i_record_delete_it)
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setFontWeight(600)
            setHorizontalGradientBackground(22.toPx(), context.resources.getIntArray(R.array.gradient_1_colors))
            setDebouncedClickListener {
                // The track is read when the button is clicked, not when the dialog is built, so
                // setting it after show still counts.
                val item = track
                // The launch returns at once, so loading is cleared and the dialog closes without
                // waiting for saveVoice to finish.
                viewModel.launchInViewModelScope {
                    viewModel.saveVoice(item)
                }
                viewModel.setLoading(false)
                notifyDismissed()
            }
        })
        createCustomViewDefault(-1, 44.toPxInt(), init = {
            setMarginsDefaulted(top = 6.toPxInt(), bottom = 16.toPxInt())
            setText(android.R.string.cancel)
            gravity = Gravity.CENTER
            setTextColor(resolveColor(R.color.color_black_FF1A1A1A))
            setFontWeight(600)
            setStrokedBackground(22.toPx())
            setDebouncedClickListener { notifyDismissed() }
        })
        // measureChildWithMargins subtracts this padding, so each child is measured against the
        // dialog's width less 28 on each side.
        setPadding(28.toPxInt(), 0, 28.toPxInt(), 0)
    }

    /**
     * Each child starts at the previous child's bottom plus its own top margin. For example, if
     * the title ends at 70, the message's 12 px-converted top margin places it at 82; bottom
     * margins are not added here.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = 0
        children.forEach {
            it.layoutAligned(0, top + it.marginTop, Gravity.CENTER_HORIZONTAL)
            top = it.bottom
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChildWithMargins(it, widthMeasureSpec, 0, heightMeasureSpec, 0) }
        // The height is the sum of each child's height with margins, resolved against the parent's
        // height spec.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(children.sumOf { it.getHeightWithMargins() }, heightMeasureSpec))
    }
}
