/*
 * Tints a ProgressBar's indeterminate animation solid white through a single-colour
 * ColorStateList.
 */
package com.cydetro.ralnerix.ui.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ProgressBar

object ProgressBarInit : (ProgressBar) -> Unit {
    override fun invoke(view: ProgressBar) {
        view.apply {
            indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }
}
