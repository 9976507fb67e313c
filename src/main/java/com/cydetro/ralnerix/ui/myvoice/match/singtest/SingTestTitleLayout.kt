/*
 * Shows a title row with an icon at the start and the title text right after it. The text is
 * measured in the width the icon leaves and is placed at the icon's width plus margins.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import app.ui.layoutAt as layout
import app.ui.measuredHeightWithMargins
import app.ui.measuredWidthWithMargins
import app.ui.imageView as titleIcon
import app.ui.base.createTitleView as titleText

class SingTestTitleLayout(context: Context) : ViewGroup(context) {

    val iconView: AppCompatImageView
    val titleView: AppCompatTextView

    init {
        iconView = titleIcon(R.drawable.icon_title)

        titleView = titleText(R.string.entry_title_sing_test)
    }

    /**
     * Replaces the default text set in init with a string resource.
     */
    fun setTitle(@StringRes titleRes: Int) {
        titleView.setText(titleRes)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layout(0, iconView.marginTop, Gravity.START)

        titleView.layout(iconView.measuredWidthWithMargins, titleView.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(iconView, widthMeasureSpec, 0, heightMeasureSpec, 0)

        measureChildWithMargins(titleView, widthMeasureSpec, iconView.measuredWidthWithMargins, heightMeasureSpec, 0)

        // The height comes from the icon alone, with its margins, resolved against the parent's
        // spec, and the width is taken from widthMeasureSpec as is.
        setMeasuredDimension(widthMeasureSpec, View.resolveSize(iconView.measuredHeightWithMargins, heightMeasureSpec))
    }
}
