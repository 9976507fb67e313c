/*
 * Stacks three children top to bottom by hand: a large title text, a container that may hold a
 * MoreEntryView, and a list joining the menu items with the switch row. onMeasure sizes the title
 * and container first and gives the list only the height they leave, and onLayout places each
 * child below the bottom of the one before. Once the lifecycle is created, the container is
 * refilled on every change of VipManager.vipStatus.
 */
package app.redeem.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import app.payment.VipManager
import app.ui.LifecycleViewGroup
import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.recyclerView
import app.ui.resolveColor
import app.ui.setMargins
import app.ui.setTextStyle
import app.ui.textView
import app.ui.toPxInt

import com.cydetro.singwake.R
import com.cydetro.singwake.more.MoreMenuItems

import app.ui.StyledTextView

internal class MainContainerView(context: Context) : LifecycleViewGroup(context) {

    val emptyView: StyledTextView = textView {
        setMargins(16.toPxInt(), 48.toPxInt())
        setText(R.string.hello_blank_fragment)
        setTextStyle(textSize = 32f, textColorValue = R.color.blue400, fontWeight = 700)
    }
    val container: FrameLayout = FrameLayout(context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
        setMargins(
            16.toPxInt(),
            0,
            16.toPxInt(),
            0
        )
        clipChildren = false
    }.also { addView(it) }
    val recyclerView: RecyclerView = recyclerView {
        setPadding(0, 0, 0, 22.toPxInt())
        clipToPadding = false
        overScrollMode = View.OVER_SCROLL_NEVER
        // ConcatAdapter shows the ItemAdapter rows first and then the single switch row, in array
        // order.
        val adapters = arrayOf(
            ItemAdapter(MoreMenuItems.items),
            SwitchItemAdapter(),
        )
        adapter = ConcatAdapter(*adapters)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(GradientDrawable().apply {
                setColor(resolveColor(R.color.fontInfo))
                // A zero width and a half-unit height set the divider's thickness;
                // DividerItemDecoration stretches it across each row.
                setSize(0, 0.5.toPxInt())
            })
        })
    }

    override fun onLifecycleCreated() {
        VipManager.vipStatus.observe(this, Observer<Boolean?> {
            // Views are cleared first so repeated emissions never stack entries; the entry is
            // added for false and for null, and left out only when the status is true.
            container.removeAllViews()
            if (it != true) {
                MoreEntryView(context).also {
                    container.addView(it)
                }
            }
        })
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        emptyView.apply {
            // If the params are not MarginLayoutParams, the margins fall back to 0.
            val params = layoutParams as? MarginLayoutParams
            layoutAligned(params?.leftMargin ?: 0, params?.topMargin ?: 0, Gravity.START)
        }
        container.apply {
            val params = layoutParams as? MarginLayoutParams
            layoutAligned(
                params?.leftMargin ?: 0,
                emptyView.bottom + (params?.topMargin ?: 0),
                Gravity.START
            )
        }
        recyclerView.apply {
            val params = layoutParams as? MarginLayoutParams
            layoutAligned(
                params?.leftMargin ?: 0,
                container.bottom + (params?.topMargin ?: 0),
                Gravity.START
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(emptyView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(container, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // heightUsed is the title plus the container with margins, so the list gets the rest; for
        // example, 1000 of height with 200 and 100 used leaves the list at most 700.
        measureChildWithMargins(
            recyclerView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            emptyView.heightWithMargins + container.heightWithMargins
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
