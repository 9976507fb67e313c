/*
 * Draws a record button made of two gradient rings and a microphone icon, all centered on top of
 * each other. The view is sized to the ring at its largest scale, so a scaled ring still fits
 * inside its bounds. pulseAnimation describes that scaling as a repeating pulse.
 */
package com.cydetro.ralnerix.ui.myvoice.match.singtest

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.cydetro.ralnerix.R
import app.ui.dp
import app.ui.imageView
import app.ui.layoutAt as layout
import kotlin.math.roundToInt

class SingTestRecordButton(context: Context) : ViewGroup(context) {

    val ringSize = 76.dp

    val pulseOuter: AppCompatImageView
    val pulseInner: AppCompatImageView
    val centerIcon: AppCompatImageView
    val pulseAnimation: ScaleAnimation
    val ringScale = 1.47f
    val ringDrawable: GradientDrawable

    init {
        ringDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            colors = resources.getIntArray(R.array.gradient_sing_test_record_button_ring)
            orientation = GradientDrawable.Orientation.BL_TR
        }

        pulseOuter = imageView(ringSize, ringSize) {
            // Both rings share one GradientDrawable; the 0.3 alpha is set on the outer view, so it
            // does not fade the inner ring.
            background = ringDrawable
            alpha = 0.3f
        }

        pulseInner = imageView(ringSize, ringSize) {
            background = ringDrawable
        }

        centerIcon = imageView {
            setImageResource(R.drawable.icon_microphone)
        }


        // Scales from 1 to 1.47 around the view's center and then back, taking 1000ms each way and
        // repeating without end.
        pulseAnimation = ScaleAnimation(
            1f, ringScale,
            1f, ringScale,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        pulseOuter.layout(0, 0, Gravity.CENTER)
        pulseInner.layout(0, 0, Gravity.CENTER)
        centerIcon.layout(0, 0, Gravity.CENTER)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // ringSize is already in pixels, so at a density of 3 the side is 228 × 1.47 = 335.16,
        // rounded to 335, before the parent's spec limits it.
        setMeasuredDimension(
            View.resolveSize((ringSize * ringScale).roundToInt(), widthMeasureSpec),
            View.resolveSize((ringSize * ringScale).roundToInt(), heightMeasureSpec)
        )
    }
}
