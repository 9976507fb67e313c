/*
 * Turns an ImageView into an action button: top margin from the layout spacing, the given image, a
 * borderless ripple background from the theme, and a debounced click handler.
 */
package app.library.card

import android.widget.ImageView
import app.ui.resolveAttrResId
import app.ui.setDebouncedClickListener
import app.ui.setMarginsDefaulted
import com.cydetro.ralnerix.room.SongEntity

internal class ActionImageInit(private val layout: EditRecordLayout, private val imageRes: Int, private val onClick: Function1<SongEntity, Unit>) :
    Function1<ImageView, Unit> {
    override operator fun invoke(imageView: ImageView) {
        val view = imageView
        view.setMarginsDefaulted(
            top = layout.spacingPx
        )
        view.setImageResource(imageRes)
        view.setBackgroundResource(
            view.context.resolveAttrResId(
                android.R.attr.selectableItemBackgroundBorderless
            )
        )
        // The selected record is read when the click happens, and a click with no selected record
        // does nothing.
        view.setDebouncedClickListener(action = {
            layout.selectedRecord?.let { onClick.invoke(it) }
        })
    }
}
