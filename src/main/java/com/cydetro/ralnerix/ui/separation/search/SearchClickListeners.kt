package com.cydetro.ralnerix.ui.separation.search

import android.content.Intent
import android.view.View
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

/** The search sheet's cancel button: closes the sheet. */
class CancelClickListener(private val layout: SeparationSearchLayout) : (View) -> Unit {
    override fun invoke(v: View) {
        layout.dismiss()
    }
}

/** The link image under "no results": opens the separation guide, to separate a song from a link instead. */
class EmptyImageClickListener(private val emptyView: SearchEmptyView, private val image: View) : (View) -> Unit {
    override fun invoke(v: View) {
        emptyView.context.startActivity(Intent(image.context, SeparationGuideActivity::class.java))
    }
}
