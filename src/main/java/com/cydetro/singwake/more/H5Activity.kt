/*
 * Shows a titled web page: the launcher puts a title resource id and a URL resolved from a second
 * resource into the intent, and onCreate reads both back into a web container view.
 */
package com.cydetro.singwake.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.redeem.ui.WebContainerView
import app.ui.ViewDecorUtils.enableEdgeToEdge

class H5Activity: ComponentActivity() {
    companion object Launcher {
        fun start(source: Context, titleRes: Int, urlRes: Int) {
            val intent = Intent(source, H5Activity::class.java).apply {
                putExtra("KEY_TITLE", titleRes)
                // The URL travels as resolved text, while the title travels as a resource id.
                putExtra("KEY_URL", source.getString(urlRes))
            }
            source.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        val titleRes = intent.getIntExtra("KEY_TITLE",0)
        val uri = intent.getStringExtra("KEY_URL")
        // Zero doubles as the missing-title default, so a title id of 0 or an absent URL closes
        // the screen at once.
        if (titleRes == 0 || uri == null) {
            finish()
            return
        }
        val view = WebContainerView(this)
        view.hintView.setText(titleRes)
        view.webView.loadUrl(uri)
        setContentView(view)
    }
}
