package helplist

import androidx.annotation.StringRes

/**
 * One row of the help center: a question and its answer ([detail] 0 for none). A row with an
 * [onClick] runs it instead of showing the answer.
 */
class HelpItem(
    @StringRes val title: Int,
    @StringRes val detail: Int,
    val viewType: Int = 1,
    val onClick: (() -> Unit)? = null,
)
