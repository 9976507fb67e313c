/*
 * Builds a bottom sheet offering local upload, online search and a close button, each wired to a
 * click listener that receives this layout. The init block creates the three views through the
 * textView and imageView helpers and gives the sheet a background rounded only at the top.
 * onMeasure measures every child against the parent's specs and takes the sheet's height from the
 * local button. onLayout then places the two option buttons on one row and the close button
 * beneath them.
 */
package com.cydetro.singwake.upload

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.core.view.marginTop
import com.cydetro.ralnerix.ui.BaseSheetLayout
import kotlin.math.roundToInt
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.imageView
import app.ui.setMarginsDefaulted as margins
import app.ui.heightWithMargins as measuredFullHeight
import app.ui.measuredFullWidth
import app.ui.setDebouncedClickListener as onClick
import app.ui.textView
import app.ui.layoutAt as updatePosition
import app.ui.withAlpha
import app.ui.withInsets

class UploadOptionsLayout(context: Context) : BaseSheetLayout(context) {

    private val localUploadButton: AppCompatTextView

    private val onlineUploadButton: AppCompatTextView

    private val closeButton: AppCompatImageView

    init {
        // This two-slot array becomes the gradient's colours, and both slots get the same colour,
        // so the fill is solid.
        val bounds = IntArray(2)
        localUploadButton = textView {
            margins(top = dp(54), bottom = dp(74))
            setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_open_in_album_n,
                0,
                0
            )
            compoundDrawablePadding = dp(8)
            setText(R.string.upload_from_local)
            // Each click listener is built with the enclosing layout, taken through the labelled
            // this, not with the button itself.
            onClick(LocalUploadClickListener(this@UploadOptionsLayout))
        }

        onlineUploadButton = textView {
            margins(top = dp(54), bottom = dp(74))
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_manul_n, 0, 0)
            compoundDrawablePadding = dp(8)
            setText(R.string.online_search)
            onClick(OnlineUploadClickListener(this@UploadOptionsLayout))
        }

        closeButton = imageView {
            margins(top = dp(22))
            setImageResource(R.drawable.ic_material_clear_24dp)
            onClick(CloseClickListener(this@UploadOptionsLayout))
        }

        // The 0.5 dp stroke is white at 60% alpha.
        background = GradientDrawable().apply {
            val radius = dpF(16)
            cornerRadii = floatArrayOf(
                radius, radius, // Top left radius in px
                radius, radius, // Top right radius in px
                0f, 0f,         // Bottom left radius in px
                0f, 0f          // Bottom right radius in px
            )

            bounds[0] = this@UploadOptionsLayout.color(R.color.alertBackground)
            bounds[1] = bounds[0]
            colors = bounds
            setStroke(dp(0.5), withAlpha(Color.WHITE, 0.6f))
        }.let {
            // Negative insets push the stroke past the left, right and bottom edges
            val inset = dp(-1)
            it.withInsets(inset, 0, inset, inset)
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // This is the horizontal offset for both option buttons: 30% of the width left after
        // subtracting both buttons' full widths, rounded. For a 1080 px wide sheet with two 300 px
        // buttons, the free space is 480 and the offset is 144. If the buttons are together wider
        // than the sheet, the offset goes negative.
        val width = (r - l).let { total ->
            total - onlineUploadButton.measuredFullWidth
        }.let { availableOnlineTotal ->
            val freeSpace = availableOnlineTotal - localUploadButton.measuredFullWidth
            (freeSpace * 0.3).roundToInt()
        }

        // The same offset is passed to both buttons, with START and END gravity respectively, and
        // each button's top is just its own top margin.
        localUploadButton.updatePosition(
            left = width,
            top = localUploadButton.marginTop,
            gravity = Gravity.START
        )
        onlineUploadButton.updatePosition(
            left = width,
            top = onlineUploadButton.marginTop,
            gravity = Gravity.END
        )
        // This must run after the online button is laid out, since the close button's top is read
        // from that button's bottom plus the close button's own top margin.
        closeButton.updatePosition(
            left = 0,
            top = onlineUploadButton.bottom + closeButton.marginTop,
            gravity = Gravity.CENTER_HORIZONTAL
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Every child is measured against the parent's own specs, with no space marked as used.
        children.forEach { child ->
            measureChildWithMargins(
                child,
                widthMeasureSpec, 0,
                heightMeasureSpec, 0
            )
        }

        // The height is the local button's full height resolved against the spec. An exact spec
        // wins, an at-most spec caps it, and an unspecified spec takes it as is.
        setMeasuredDimension(
            widthMeasureSpec,
            View.resolveSize(localUploadButton.measuredFullHeight, heightMeasureSpec)
        )
    }
}
