package com.cydetro.ralnerix.ui.dialog

import android.view.View
import com.cydetro.ralnerix.R

/**
 * Background for the thanks page frame that replaces the rating page.
 */
internal object SecondaryBackgroundSetter : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.setBackgroundResource(R.drawable.img_score_good_bg)
    }
}
