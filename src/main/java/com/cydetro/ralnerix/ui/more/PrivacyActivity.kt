/*
 * Shows a PrivacyLayout full screen, opening its pager at the page index passed in the PRIVACY_KEY
 * int extra, or at page 0 when the extra is absent.
 */
package com.cydetro.ralnerix.ui.more

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.cydetro.ralnerix.ui.more.PrivacyLayout as PrivacyView
import app.ui.ViewDecorUtils

class PrivacyActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewDecorUtils.enableEdgeToEdge(this, 31)
        val privacyType = intent.getIntExtra(PRIVACY_KEY, DEFAULT_FLAG)
        val privacyView = PrivacyView(this)
        privacyView.pager.setCurrentItem(privacyType)
        setContentView(privacyView)
    }

    companion object {
        /**
         * Callers put the starting page index under this key.
         */
        const val PRIVACY_KEY = "privacy"
        private const val DEFAULT_FLAG = 0
    }
}
