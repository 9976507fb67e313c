/*
 * Holds one carousel card's title, background drawable and gradient stops.
 */
package app.paywall

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class GradientStyle(
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    val gradientPositions: FloatArray
)
