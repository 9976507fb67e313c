/*
 * Sets the spinner drawable on the ImageView it is given.
 */
package com.cydetro.singwake.upload

import android.widget.ImageView

object SpinnerInitializer : ((ImageView) -> Unit) {
    override fun invoke(v: ImageView) {
        v.setImageResource(R.drawable.ic_cached_n)
    }

}
