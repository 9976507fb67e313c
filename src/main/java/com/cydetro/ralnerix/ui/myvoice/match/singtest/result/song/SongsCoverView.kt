/*
 * Stacks a fixed cover drawable, a white title and a tinted subtitle into a column as wide as the
 * cover. The three children are built in init with the same 106dp size argument. onMeasure
 * measures them and adds up their heights, and onLayout hands placement to stackChildren.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest.result.song

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cydetro.ralnerix.R
import androidx.core.view.children
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.setFontWeight as fontWeighted
import app.ui.heightWithMargins as h
import app.ui.imageView
import app.ui.layoutVertically as stackChildren
import app.ui.textView
import app.ui.setMarginsDefaulted as updateMargins
import app.ui.widthWithMargins as w

class SongsCoverView(context: Context) : ViewGroup(context) {

    val cover: AppCompatImageView

    val title: AppCompatTextView

    /**
     * Shows one line only, ending in an ellipsis when the text is too long. It is drawn in the
     * singtest_song_subtitle color, 4dp below the title.
     */
    val subtitle: AppCompatTextView

    init {
        val size = dp(106)
        cover = imageView(size, size) {
            setImageResource(R.drawable.bg_singtest_reuslt_song_cover)
        }
        title = textView(size) {
            updateMargins(top = dp(8))
            setTextColor(Color.WHITE)
            textSize = 12f
            fontWeighted(400)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        subtitle = textView(size) {
            updateMargins(top = dp(4))
            setTextColor(colorOf(R.color.singtest_song_subtitle))
            textSize = 12f
            fontWeighted(400)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        stackChildren()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The height totals h for all three children, so it takes in the 8dp and 4dp top margins
        // of the two text lines. The width follows the cover's w alone, and resolveSize then fits
        // both values to the parent's specs.
        val measuredHeight = children.sumOf { it.h }
        val measuredWidth = cover.w
        setMeasuredDimension(
            View.resolveSize(measuredWidth, widthMeasureSpec),
            View.resolveSize(measuredHeight, heightMeasureSpec)
        )
    }
}
