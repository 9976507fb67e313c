/*
 * Shows a track's category as a 40dp-high white-text chip whose background depends on whether the
 * Track is linked. bindData stores the track and picks a gradient for linked tracks or a light-red
 * background for the rest. A tap on an unlinked track asks the activity's shared MainViewModel to
 * load categories for that track's category.
 */
package ui.home

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import app.R
import app.ui.launchInActivity
import app.ui.resolveColor
import app.ui.setStrokedBackground as setBackgroundStyle
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.toPx
import app.ui.toPxInt
import app.ui.main.MainViewModel
import com.cydetro.ralnerix.room.Track

class TagView(context: Context) : AppCompatTextView(context) {

    private val viewModel by (this.context as ComponentActivity).viewModels<MainViewModel>()

    /**
     * This is set by bindData and read in the click listener, which ignores taps while it is null.
     */
    var data: Track? = null

    init {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40.toPxInt())
        setPadding(10.toPxInt(), 0, 10.toPxInt(), 0)
        textSize = 14f
        setFontWeight(600)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)

        setDebouncedClickListener {
            // The local copy is needed because data is a mutable property, and Kotlin smart-casts
            // the null check only on a local val.
            val data = data
            // Linked tracks ignore taps, so only chips with the light-red background start a
            // category load.
            if (data != null && !data.linked)
                launchInActivity { viewModel.loadCategories(data.category) }
        }
    }

    fun bindData(data: Track) {
        this.data = data
        if (data.linked) {
            val gradientColors = context.resources.getIntArray(R.array.gradient_colors)
            setHorizontalGradientBackground(12.toPx(), gradientColors)
        } else
            setBackgroundStyle(12.toPx(), strokeWidth = 0, strokeColor = resolveColor(R.color.light_red))
    }
}
