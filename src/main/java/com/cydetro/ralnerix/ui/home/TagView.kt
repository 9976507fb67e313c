/*
 * A text-view chip for one TagItem: setData stores the item and styles it filled when selected or
 * outlined when not. A click on an unselected tag launches a TagAction through the hosting
 * activity.
 */
package com.cydetro.ralnerix.ui.home

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R
import app.ui.setDebouncedClickListener as clicks
import app.ui.resolveColor as color
import app.ui.dp
import app.ui.dpF
import app.ui.launchInActivity as launch
import app.ui.setFontWeight as setFont
import app.ui.setRoundCorner
import models.TagItem
import viewmodels.VoiceViewModel

class TagView(context: Context) : AppCompatTextView(context) {
    /**
     * The context must be a ComponentActivity or this cast throws during construction; the view
     * model itself is only resolved on first use.
     */
    private val viewModelLazy = (getContext() as ComponentActivity).viewModels<VoiceViewModel>()

    private val viewModel: VoiceViewModel
        get() = viewModelLazy.value

    private var tagData: TagItem? = null

    init {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dp)
        setPadding(10.dp, 0, 10.dp, 0)
        setTextSize(14f)
        setFont(600)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        clicks {
            tagData?.run {
                // Clicks made before setData, or on the already selected tag, do nothing.
                if (!selected) {
                    val action = TagAction(this@TagView, this, null)
                    context.launch(action)
                }
            }
        }
    }

    fun setData(data: TagItem) {
        tagData = data
        if (data.selected) {
            setRoundCorner(12.dpF, context.resources.getIntArray(R.array.blue_menu_ints))
        } else {
            setRoundCorner(12.dpF, strokeColor = color(R.color.color_33a1a1a1))
        }
    }

    companion object {
        /**
         * Gives code that holds a TagView access to its otherwise private view model.
         */
        fun TagView.viewModelOf(): VoiceViewModel {
            return viewModel
        }
    }
}
