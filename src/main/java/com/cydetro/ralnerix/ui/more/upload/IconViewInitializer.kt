/*
 * Prepares the 44dp image used as the agreement toggle: a drawable built from two resources, no
 * upscaling, a ripple, and a debounced click listener built around the view itself.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.widget.ImageView

import app.ui.dp
import app.ui.setDebouncedClickListener as onClick
import app.ui.createStateListBackground as selectorDrawable
import app.ui.setMarginsDefaulted as setMargins
import app.ui.applyRippleBackground as setRipple

object IconViewInitializer : (ImageView) -> Unit {
    override fun invoke(imageView: ImageView) {
        imageView.setMargins(left = dp(6), top = dp(6))
        imageView.setImageDrawable(imageView.selectorDrawable(2131230932, 2131230900))
        // CENTER_INSIDE keeps the drawable centred and only shrinks it when it is larger than the
        // view.
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setRipple()
        imageView.onClick(CloseClickListener(imageView))
    }
}
