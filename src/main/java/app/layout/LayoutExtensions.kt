package app.layout

import android.view.Gravity
import android.view.View
import app.ui.layoutAtBottom

/**
 * Centres the view horizontally with its bottom edge, bottom margin included, at [parentHeight].
 */
fun View.layoutAlignedBottomCenter(parentHeight: Int) = layoutAtBottom(parentHeight, 0, Gravity.CENTER_HORIZONTAL)
