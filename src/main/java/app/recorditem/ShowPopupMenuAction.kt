/*
 * Click handler for a row's overflow button that opens the record menu in a popup anchored at the
 * button's end edge. Menu clicks go to a RecordMenuListener bound to the row's current record and
 * the activity's lifecycleScope. If the row has no item yet, no menu appears.
 */
package app.recorditem

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.util.RecordMenuListener
import com.cydetro.ralnerix.R

class ShowPopupMenuAction(
    private val context: Context,
    private val anchor: ImageView,
    private val owner: RecordItemView,
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // The context must be a ComponentActivity, or this cast throws.
        val baseActivity = context as ComponentActivity
        val scope = baseActivity.lifecycleScope
        owner.item?.let { item ->
            PopupMenu(anchor.context, anchor, Gravity.END).apply {
                menuInflater.inflate(R.menu.menu_record, menu)
                setOnMenuItemClickListener(
                    RecordMenuListener(
                        record = item,
                        scope = scope,
                        anchorView = anchor,
                    )
                )
                show()
            }
        }
    }
}
