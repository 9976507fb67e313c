/*
 * A list row showing a title, a subtitle and a trailing icon for one sample file. Measurement
 * stacks the two text views with their margins, and layout puts both at the start edge with the
 * icon centred vertically at the end. The icon deletes the bound file and, inside
 * ZenvoNixActivity, asks the picker to refresh its size.
 */
package app.zenvonix

import com.cydetro.singwake.R
import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.view.setPadding
import app.audio.AudioCache
import app.ui.LifecycleViewGroup
import app.ui.applyActionBarItemBackground
import app.ui.createCustomViewDefault
import app.ui.createImageDefault
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.halfHeight as measuredHalfHeight
import app.ui.setDebouncedClickListener
import app.ui.toPxInt
import com.cydetro.singwake.custom.ZenvoNixActivity
import java.io.File

class FileItemView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Set from outside for each row; while null the icon click is ignored.
     */
    var file: File? = null

    val titleView = createCustomViewDefault {
        titleStyle()
    }

    val subtitleView = createCustomViewDefault {
        subTitleStyle()
    }

    val iconView = createImageDefault {
        setPadding(16.toPxInt())
        setImageResource(R.drawable.ic_add)

        applyActionBarItemBackground()

        // Does nothing until file is set. Otherwise it removes the sample and refreshes the list,
        // the list only when hosted by ZenvoNixActivity.
        setDebouncedClickListener {
            file?.let {
                it.delete()
                (context as? ZenvoNixActivity)?.pickerView?.value?.refreshSize()
            }
        }
    }

    /**
     * Title must be laid out before the subtitle, which reads titleView.bottom. For the icon, a
     * 72px row with a 48px icon (half 24) gives top = 36 - 24 = 12.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        titleView.layoutAligned(
            left = titleView.marginLeft,
            top = titleView.marginTop,
            gravity = Gravity.START
        )

        subtitleView.layoutAligned(
            left = subtitleView.marginLeft,
            top = titleView.bottom + subtitleView.marginTop,
            gravity = Gravity.START
        )

        // Vertically centred on the right edge
        iconView.layoutAligned(
            left = 0,
            top = (bottom - top) / 2 - iconView.measuredHalfHeight,
            gravity = Gravity.END
        )
    }

    /**
     * Row height counts only title and subtitle with margins, so the icon never makes a row
     * taller. Example: title 20 plus margin 12, subtitle 16 plus margins 6 and 12, gives 66 before
     * resolveSize applies the parent's limit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        val iterateTitleHeight = titleView.heightWithMargins
        val heightSum = iterateTitleHeight + subtitleView.heightWithMargins

        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(heightSum, heightMeasureSpec)
        )
    }

    /**
     * Nothing to set up when the lifecycle starts.
     */
    override fun onLifecycleCreated() {}
}
