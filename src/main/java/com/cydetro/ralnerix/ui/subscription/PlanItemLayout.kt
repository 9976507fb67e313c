/*
 * Defines three stateless styling objects. Each is a function type that configures the view passed
 * to it: the plan-type icon, a centered title, and a "promotion" badge. The badge's background is
 * a left-to-right gradient with its own corner radii.
 */
package com.cydetro.ralnerix.ui.subscription

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.cydetro.ralnerix.R
import app.ui.resolveColor as color
import app.ui.dpFloat
import app.ui.gradientDrawable
import app.ui.setTextStyle

internal object PlanIconStyle : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        view.setImageResource(R.drawable.ic_plan_type)
    }
}

internal object PlanTitleStyle : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        // The extra line spacing is 10dp on top of a 1.0 multiplier, so the space between a
        // two-line title widens without scaling the font.
        view.setTextStyle(16.0f, R.color.colorText, 400)
        view.gravity = Gravity.CENTER
        view.setLineSpacing(dpFloat(10), 1.0f)
    }
}

internal object PlanBadgeStyle : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        view.setTextStyle(10.0f, R.color.colorText, 900)
        view.gravity = Gravity.CENTER
        view.setText(R.string.promotion)
        // The gradient runs from the promotion start color to colorDrawableEnd, the same end color
        // used in the price text's gradient. The eight radii differ, so the corners are not all
        // equally rounded.
        view.background = gradientDrawable(
            intArrayOf(
                view.color(R.color.colorPromotionStart),
                view.color(R.color.colorDrawableEnd)
            ), floatArrayOf(
                dpFloat(12),
                dpFloat(12),
                dpFloat(10),
                dpFloat(10),
                dpFloat(10),
                dpFloat(10),
                dpFloat(4),
                dpFloat(4)
            ), GradientDrawable.Orientation.LEFT_RIGHT
        )
    }
}
