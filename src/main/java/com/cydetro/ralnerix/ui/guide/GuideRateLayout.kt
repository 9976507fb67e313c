/*
 * Reuses the privacy screen's layout for a rating prompt. The parent builds and styles the three
 * views, then this init swaps in rating texts and a RateClickListener on the button. While
 * attached, it also extends the window under transparent system bars.
 */
package com.cydetro.ralnerix.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.core.view.WindowCompat
import com.cydetro.ralnerix.R
import guidekit.RateClickListener
import app.ui.applySystemBarInsets

class GuideRateLayout(context: Context) : GuidePrivacyLayout(context) {

    init {
        tvTitle.setText(R.string.key_rate_title)
        // This plain text replaces the spanned privacy description, so the policy link is gone.
        tvContent.setText(R.string.key_rate_content)
        btnContinue.setOnClickListener(RateClickListener(this, 0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? Activity)?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
            applySystemBarInsets(bottom = true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? Activity)?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
    }

    companion object {
        const val DEFAULT_FLAGS2 = 0
    }
}
