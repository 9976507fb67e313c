/*
 * A chip TextView for one Track tag: fixed height, centred white text at weight 600, and a
 * background that bind switches between a gradient for the selected tag and a rounded stroke for
 * the others. Tapping an unselected tag asks the activity's shared MainViewModel to load
 * categories for that tag's id through launchInActivity.
 */
package app.home

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import app.R
import com.cydetro.ralnerix.room.Track
import app.ui.launchInActivity
import app.ui.main.MainViewModel
import app.ui.resolveColor
import app.ui.setDebouncedClickListener
import app.ui.setFontWeight
import app.ui.setHorizontalGradientBackground
import app.ui.setStrokedBackground as setRoundedStroke
import app.ui.toPx
import app.ui.toPxInt

class TagView(context: Context) : AppCompatTextView(context) {

    private val viewModel: MainViewModel by (this.context as ComponentActivity).viewModels()
    var currentTag: Track? = null
    init {

        // -2 is WRAP_CONTENT, so the width follows the text while the height stays fixed at 40
        // units.
        layoutParams = ViewGroup.MarginLayoutParams(-2, 40.toPxInt())
        setPadding(10.toPxInt(), 0, 10.toPxInt(), 0)
        setTextSize(14f)
        setFontWeight(600)
        setGravity(Gravity.CENTER)
        setTextColor(Color.WHITE)

        setDebouncedClickListener {
            // Nothing happens when no tag is bound yet or the tag is already selected, which
            // avoids reloading the current tag.
            currentTag?.takeUnless { it.selected }?.let { track ->
                context.launchInActivity { viewModel.loadCategories(track.id) }
            }
        }
    }

    fun bind(data: Track) {
        // currentTag is stored so that the click listener acts on the most recently bound track
        // after recycling.
        currentTag = data

        if (data.selected) {
            setHorizontalGradientBackground(radiusPx = 12.toPx(),
                colors = context.resources.getIntArray(R.array.arrayBackgroundMyTag))

        } else {
            setRoundedStroke(
                12.toPx(),
                resolveColor(R.color.colorWindow)
            )
        }
    }

}
