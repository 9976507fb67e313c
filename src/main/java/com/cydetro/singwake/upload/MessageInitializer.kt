package com.cydetro.singwake.upload

import android.widget.TextView
import app.ui.dp
import app.ui.setMarginsDefaulted as margins
import app.ui.textStyle

object MessageInitializer : ((TextView) -> Unit) {
    override fun invoke(v: TextView) {
        // This top margin is the gap UploadWaitingLayout leaves between spinner and text.
        v.margins(top = dp(42))
        // Size in sp, colour resource and font weight
        v.textStyle(16f, R.color.primaryText, 900)
        v.setText(R.string.searching_from_online)
    }
}
