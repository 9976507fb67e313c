package com.cydetro.singwake.more

import android.widget.TextView
import com.cydetro.singwake.R
import ui.dimen
import ui.ignoreInsets
import ui.margin
import ui.setTextStyle

/**
 * Applied as the init block of the MoreLayout heading.
 */
internal val HeaderStyle: TextView.() -> Unit = {
    margin(16.dimen, 48.dimen)
    setText(R.string.title_more)
    setTextStyle(32f, 2131100521, 700)
    ignoreInsets(top = true)
}
