/*
 * Creates a child view of a fixed type, gives it MarginLayoutParams of the requested size, runs
 * the caller's block on it and then adds it to the receiver. Params are set before the block, so
 * the block can change margins or replace them. The block runs before addView, so configuration is
 * in place when the view joins the parent. Where addToParent exists, false leaves the view
 * detached; each builder returns the new view.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.imageview.ShapeableImageView

fun ViewGroup.createBox(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    addToParent: Boolean = true,
    block: AppCompatEditText.() -> Unit = {},
): AppCompatEditText {
    // The result is an editable AppCompatEditText.
    val res = AppCompatEditText(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createImage(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    addToParent: Boolean = true,
    block: AppCompatImageView.() -> Unit = {},
): AppCompatImageView {
    val res = AppCompatImageView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        // CENTER draws the image at its own size without scaling, and the block can override it.
        it.scaleType = ImageView.ScaleType.CENTER
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createProgressBar(
    width: Int = 48.toPxInt(),
    height: Int = 48.toPxInt(),
    block: ProgressBar.() -> Unit = {}
): ProgressBar {
    val res = ProgressBar(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
    }
    block(res)
    addView(res)
    return res
}

fun ViewGroup.createRecyclerView(
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    addToParent: Boolean = true,
    block: RecyclerView.() -> Unit = {},
): RecyclerView {
    val res = RecyclerView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        // The default is a vertical, non-reversed list, and because the block runs afterwards it
        // can swap the layout manager.
        it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createImageWithScale(
    width: Int,
    height: Int,
    block: ShapeableImageView.() -> Unit = {}
): ShapeableImageView {
    // Width and height have no defaults, and the view is always added to the receiver.
    val res = ShapeableImageView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        it.scaleType = ImageView.ScaleType.CENTER
    }
    block(res)
    addView(res)
    return res
}

fun ViewGroup.createCustomView(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    addToParent: Boolean = true,
    block: AppCompatTextView.() -> Unit = {},
): AppCompatTextView {
    // The result is an AppCompatTextView with no text set until the block runs.
    val res = AppCompatTextView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(
            width,
            height
        )
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createView(
    width: Int,
    height: Int,
    addToParent: Boolean = true,
    block: View.() -> Unit = {},
): View {
    // A bare View with no content, sized only by the width and height given.
    val res = View(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(
            width,
            height
        )
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createFrameLayout(
    width: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    block: ViewPager2.() -> Unit = {},
): ViewPager2 {
    // Builds a ViewPager2 that fills the parent by default and is always added.
    val res = ViewPager2(context).also {
        it.layoutParams =
            ViewGroup.MarginLayoutParams(width, height)
    }
    block(res)
    addView(res)
    return res
}

fun ViewGroup.createWebView(
    addToParent: Boolean = true,
    block: WebView.() -> Unit = {},
): WebView {
    val res = WebView(context).also {
        // Always MATCH_PARENT in both directions, so only the block can change the size.
        it.layoutParams =
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    block(res)
    if (addToParent) addView(res)
    return res
}
