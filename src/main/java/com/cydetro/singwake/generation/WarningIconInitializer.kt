/*
 * Gives the warning icon a 16dp start margin, which WarningCardLayout uses as the icon's x
 * position, and sets the ic_warning drawable.
 */
package com.cydetro.singwake.generation

import android.widget.ImageView
import com.cydetro.singwake.R
import app.ui.dp
import app.ui.setMarginsDefaulted as setMargins

internal object WarningIconInitializer : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.setMargins(marginStart = 16.dp)
        imageView.setImageResource(R.drawable.ic_warning)
    }
}
