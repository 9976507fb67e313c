/*
 * Lays out a back-icon button and a centered hint text across the top, with a WebView filling the
 * height below the hint. The WebView is set up at construction: force dark where supported, no
 * cache, a user agent tagged with the app name and version, and DOM storage on. Measuring and
 * layout both key off the hint view, so the WebView's top and height follow the hint's measured
 * height.
 */
package app.redeem.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import app.ui.heightWithMargins
import app.ui.layoutAligned
import app.ui.layoutStart
import app.ui.setFontWeight
import app.ui.textView
import app.ui.toPxInt
import app.ui.webView

import app.util.AppConfig.versionCode

import com.cydetro.singwake.R

import app.ui.base.createIconButton

import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

internal class WebContainerView(context: Context) : ViewGroup(context) {

    val header = createIconButton(R.drawable.ic_arrow_back_24px)
    val hintView = textView(-2, 44.toPxInt()) {
        setTextColor(Color.WHITE)
        textSize = 18f
        setFontWeight(600)
        gravity = Gravity.CENTER
    }
    val webView: WebView = webView {
        // Force dark is the darkening the WebView library here offers (algorithmic darkening
        // needs a newer one).
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
        }

        with(settings) {
            // LOAD_NO_CACHE ignores the cache and always loads from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Appends to the default agent; for example, with a name of App and versionCode 42 it
            // ends in " App#42".
            userAgentString = "$userAgentString ${context.getString(R.string.software_name)}#$versionCode"
            builtInZoomControls = false
            saveFormData = false
            setSupportZoom(false)
            setGeolocationEnabled(true)
            domStorageEnabled = true
            setSupportZoom(true)
            databaseEnabled = false

            defaultTextEncodingName = "utf-8"
        }
        overScrollMode = View.OVER_SCROLL_NEVER
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webChromeClient = WebChromeClient()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The header and the hint both sit at top 0, so they share the top row.
        header.layoutStart(0, 0)
        hintView.apply {
            layoutAligned(0, 0, Gravity.CENTER_HORIZONTAL)
            webView.layoutStart(0, this.bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(header, widthMeasureSpec, heightMeasureSpec)
        hintView.apply {
            measureChild(this, widthMeasureSpec, heightMeasureSpec)
            // Only the hint's height counts as used, so the WebView gets the parent's height minus
            // the hint; the header is not subtracted.
            measureChildWithMargins(webView, widthMeasureSpec, 0, heightMeasureSpec, this.heightWithMargins)
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        val STATE_INITIAL = 0
    }
}
