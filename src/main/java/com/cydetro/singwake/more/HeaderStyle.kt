/*
 * Styles the More header: it sets margins, the More title text, a text style at size 32 and weight
 * 700, and top system-bar margins.
 */
package com.cydetro.singwake.more

import android.widget.TextView
import com.cydetro.singwake.R
import app.ui.dimen
import app.ui.applySystemBarMargins as ignoreInsets
import app.ui.setMarginsDefaulted as margin
import app.ui.setTextStyle

internal val HeaderStyle: TextView.() -> Unit = {
    margin(16.dimen, 48.dimen)
    setText(R.string.title_more)
    setTextStyle(32f, 2131100521, 700)
    ignoreInsets(top = true)
}
