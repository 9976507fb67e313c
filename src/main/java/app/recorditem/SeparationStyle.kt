package app.recorditem

import androidx.annotation.StringRes

/**
 * One way of separating a song. [label] is sent to the server as separationService.
 */
class SeparationStyle(
    val label: String,
    @StringRes val title: Int,
    @StringRes val description: Int,
)
