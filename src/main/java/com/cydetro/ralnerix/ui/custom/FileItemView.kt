/*
 * Shows one row for a file: a white name line, a smaller size line below it, and a more button
 * centered at the end. The caller sets file; the menu button's debounced click goes to
 * FileMoreClickListener with this row and the context. The row height comes only from the two text
 * lines.
 */
package com.cydetro.ralnerix.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import app.ui.resolveColor as colorOf
import app.ui.dp
import app.ui.halfHeight
import app.ui.imageView
import app.ui.layoutAt as layoutChild
import app.ui.setDebouncedClickListener as onClick
import app.ui.outerHeight
import app.ui.setMarginsDefaulted as setMargins
import app.ui.applyRippleBackground as setRipple
import app.ui.textView
import com.cydetro.ralnerix.R
import com.cydetro.common.LifecycleViewGroup
import java.io.File

@SuppressLint("ViewConstructor")
class FileItemView(context: Context) : LifecycleViewGroup(context) {

    val nameView = textView(style = {
        setMargins(dp(16), dp(12))
        setTextColor(Color.WHITE)
        textSize = 14f
    })

    val sizeView = textView(style = {
        setMargins(dp(16), dp(6), bottom = dp(12))
        setTextColor(colorOf(2131100510))
        textSize = 12f
    })

    val menuButton = imageView(style = {
        val padding = dp(16)
        setPadding(padding, padding, padding, padding)
        setImageResource(R.drawable.ic_more)
        setRipple()
        onClick(FileMoreClickListener(this@FileItemView, context))
    })

    /**
     * Stays null until a caller assigns it; nothing in this class reads it.
     */
    var file: File? = null

    override fun onReady() = Unit

    /**
     * For the menu button, a 72 px row and a 48 px button give a top of 36 - 24 = 12, which
     * centers the button.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChild(nameView.marginLeft, nameView.marginTop, Gravity.START, nameView)
        layoutChild(sizeView.marginLeft, nameView.bottom + sizeView.marginTop, Gravity.START, sizeView)
        // Vertically centered at the end of the row
        layoutChild(0, (b - t) / 2 - menuButton.halfHeight, Gravity.END, menuButton)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The menu button is left out, so a taller button would overflow the row instead of
        // growing it.
        val parentHeight = nameView.outerHeight + sizeView.outerHeight
        setMeasuredDimension(widthMeasureSpec, resolveSize(parentHeight, heightMeasureSpec))
    }
}
