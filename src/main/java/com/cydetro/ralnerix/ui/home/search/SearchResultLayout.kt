/*
 * Builds a search results screen in code: a back icon and a one-line title form a 44dp header row,
 * and a list below it is filled through the public adapter. The icon is measured and laid out
 * first because its occupied width and height set the space left for the title and the list.
 */
package com.cydetro.ralnerix.ui.home.search

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.recyclerview.widget.LinearLayoutManager
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import search.SearchResultAdapter
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.imageView
import app.ui.setMarginsDefaulted as margins
import app.ui.occupiedHeight
import app.ui.widthWithMargins as occupiedWidth
import app.ui.layoutAt as placeView
import app.ui.recyclerView
import app.ui.applyRippleBackground as rippleDrawable
import app.ui.layoutAt as setPosition
import app.ui.textView

internal class SearchResultLayout(context: Context) : LifecycleViewGroup(context) {
    val ivBack = imageView(width = 44.dp, height = 44.dp) {
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.mipmap.ic_back)
        imageTintList = ColorStateList.valueOf(Color.WHITE)
        rippleDrawable()
    }
    val tvTitle = textView(width = ViewGroup.LayoutParams.MATCH_PARENT, height = 44.dp) {
        margins(end = 16.dp)
        setTextColor(colorOf(R.color.white))
        textSize = 14F
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * Public so code outside the layout can reach the adapter that feeds the list.
     */
    val adapter = SearchResultAdapter()
    private val recyclerView = recyclerView {
        margins(top = 8.dp)
        adapter = this@SearchResultLayout.adapter
        layoutManager = LinearLayoutManager(context)
        itemAnimator = null
    }

    override fun onReady() = Unit

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(ivBack, widthMeasureSpec, heightMeasureSpec)
        // The icon's occupied width counts as used width, so the MATCH_PARENT title takes the
        // rest: at a density of 3, a 132px icon in 1080px leaves 1080 − 132 − 48 (the 16dp end
        // margin) = 900px.
        measureChildWithMargins(
            tvTitle, widthMeasureSpec, ivBack.occupiedWidth, heightMeasureSpec, 0
        )
        // The header row's height counts as used, so the list fills only what remains below it.
        measureChildWithMargins(
            recyclerView,
            widthMeasureSpec,
            0,
            heightMeasureSpec,
            ivBack.occupiedHeight
        )
        // The incoming specs are used as the layout's own size.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        ivBack.setPosition(0, 0)
        tvTitle.placeView(
            ivBack.occupiedWidth + tvTitle.marginLeft, tvTitle.marginTop,
            Gravity.START
        )
        // This reads ivBack.bottom, which is set only once ivBack has been laid out above, so the
        // call must stay after that one.
        recyclerView.placeView(
            0,
            ivBack.bottom + recyclerView.marginTop,
            Gravity.START
        )
    }
}
