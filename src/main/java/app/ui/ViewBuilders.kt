package app.ui

import I3.a_2
import M0.g_2
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import m.D_2
import m.k_2
import m.q_2

/**
 * Every builder sets MarginLayoutParams before running block, so block can change size and margins
 * before addView hands the view to the parent.
 */
fun ViewGroup.createBox(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    block: k_2.() -> Unit,
    addToParent: Boolean = true,
): k_2 {
    val res = k_2(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
    }
    block(res)
    // With addToParent false, the view is returned unattached and the caller must add it.
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createImage(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    block: q_2.() -> Unit,
    addToParent: Boolean = true,
): q_2 {
    val res = q_2(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
        // The CENTER scale type is set before block, so block may override it.
        it.scaleType = ImageView.ScaleType.CENTER
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createProgressBar(
    width: Int = 48.toPxInt,
    height: Int = 48.toPxInt,
    block: ProgressBar.() -> Unit
): ProgressBar {
    val res = ProgressBar(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(width, height)
    }
    block(res)
    // This builder always adds the view, as do the scaled-image and frame-layout builders.
    addView(res)
    return res
}

fun ViewGroup.createRecyclerView(
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    block: RecyclerView.() -> Unit,
    addToParent: Boolean = true,
): RecyclerView {
    val res = RecyclerView(context).also {
        it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        // Defaults to a vertical, non-reversed list; block can replace the layout manager.
        it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
    }
    block(res)
    if (addToParent) addView(res)
    return res
}

fun ViewGroup.createImageWithScale(
    width: Int,
    height: Int,
    block: a_2.() -> Unit
): a_2 {
    val res = a_2(context).also {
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
    block: D_2.() -> Unit,
    addToParent: Boolean = true,
): D_2 {
    val res = D_2(context).also {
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
    block: View.() -> Unit,
    addToParent: Boolean = true,
): View {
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
    height: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    block: g_2.() -> Unit,
): g_2 {
    val res = g_2(context).also {
        it.layoutParams =
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }
    block(res)
    addView(res)
    return res
}

fun ViewGroup.createWebView(
    addToParent: Boolean = true,
    block: WebView.() -> Unit,
): WebView {
    // Fills the parent in both directions.
    val res = WebView(context).also {
        it.layoutParams =
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    block(res)
    if (addToParent) addView(res)
    return res
}
