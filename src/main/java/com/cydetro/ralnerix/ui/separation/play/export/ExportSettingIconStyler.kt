/*
 * Styles the header icon of ExportSettingLayout with a 4dp top margin and the same export-format
 * drawable that ExportFormatIconStyler sets.
 */
package com.cydetro.ralnerix.ui.separation.play.export

import android.widget.ImageView
import com.cydetro.ralnerix.R
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

object ExportSettingIconStyler : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) = imageView.run {
        setMargins(top = 4.dp)
        setImageResource(R.drawable.icon_export_format)
    }
}
