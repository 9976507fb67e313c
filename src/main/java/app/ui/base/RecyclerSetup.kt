package app.ui.base

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screen.getDisplayWidth
import app.ui.toPxInt

/**
 * A utility setup lambda for [RecyclerView] that applies default layout parameters,
 * grid spacing, and span counts based on the display width.
 *
 * @param adapter The [RecyclerView.Adapter] instance to attach.
 */
class RecyclerSetup(
    private val adapter: RecyclerView.Adapter<*>
) : (RecyclerView) -> Unit {

    /**
     * Example: a 1080px display at density 3 gives (1080 - 180) / 318 = 2 by integer division,
     * which is then raised to the minimum of 3 columns.
     */
    override fun invoke(recyclerView: RecyclerView) {

        // 1. Apply standard padding (10dp horizontal, 4dp vertical)
        recyclerView.setPadding(
            10.toPxInt(),
            4.toPxInt(),
            10.toPxInt(),
            4.toPxInt()
        )

        // 2. Calculate dynamic span count (SpanCount) based on display width
        val approxItemWidth = 106.toPxInt()

        // Subtract 60dp
        val availableWidth = (recyclerView.getDisplayWidth() - 60.toPxInt())

        // Calculate span count, clamped between 3 and 6
        val spanCount = (availableWidth / approxItemWidth)
            .coerceAtLeast(3)
            .coerceAtMost(6)

        // 3. Configure LayoutManager
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)

        // 4. Attach Adapter
        recyclerView.adapter = adapter

        // 5. Post-Attachment Configuration
        recyclerView.setClipToPadding(false)
        // With clipping off, items scroll into the padding area and may draw past their own
        // bounds.
        recyclerView.setClipChildren(false)

        // Disable item animations
        recyclerView.setItemAnimator(null)

        // Add the item decoration
        recyclerView.addItemDecoration(ItemSpacingDecoration())
    }
}
