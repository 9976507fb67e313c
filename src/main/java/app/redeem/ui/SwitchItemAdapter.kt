/*
 * Supplies a single list row holding a MaterialSwitch whose checked state starts from the default
 * MMKV store and whose changes go to a SwitchCheckedListener. All styling and state are set once
 * when the row is created, and binding does nothing.
 */
package app.redeem.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.materialswitch.MaterialSwitch
import com.cydetro.singwake.R
import com.tencent.mmkv.MMKV

import app.ui.HeaderViewHolder
import app.ui.toPxInt

internal class SwitchItemAdapter : RecyclerView.Adapter<HeaderViewHolder>() {

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val context = parent.context
        val ms = MaterialSwitch(context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(-1, 70.toPxInt())
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            setPaddingRelative(16.toPxInt(), 0, 16.toPxInt(), 0)
            textSize = 16f
            setTextColor(Color.WHITE)
            setText(2131886337)
            // Read once here; a missing key gives false, and a recycled row does not read it
            // again.
            isChecked = MMKV.defaultMMKV().getBoolean("SWITCH_STATE", false)
            thumbTintList = ColorStateList.valueOf(Color.WHITE)

            // ColorStateList uses the first matching state set, so a checked switch gets green500
            // and any other switch gets grey400 through the negated state.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked),
            )
            val colors = intArrayOf(
                context.getColor(R.color.green500),
                context.getColor(R.color.grey400),
            )
            trackTintList = ColorStateList(states, colors)
            setOnCheckedChangeListener(SwitchCheckedListener())
        }
        return HeaderViewHolder(ms)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // The switch reads its state when it is created, so there is nothing to bind.
    }

    companion object {
        val STATE_INITIAL = 0
    }
}
