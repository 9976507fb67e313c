/*
 * Hosts a web page under a header row with a close button and a horizontally centred title. The
 * WebView is set up at construction: dark rendering where supported, no cache, a user agent with
 * an app suffix and version code, DOM storage on and form data saving off. Measuring reserves the
 * title's height from the WebView's height, and layout places the WebView directly below the
 * title.
 */
package com.cydetro.singwake.more

import L0.b_2
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.AppInfo
import com.cydetro.singwake.R
import app.ui.dimen
import app.ui.measuredHeightWithMargins
import app.ui.layoutAt as placeChild
import app.ui.layoutAt as placeChildWithGravity
import app.ui.textView
import app.ui.webView
import app.ui.imageView

class H5Layout(context: Context) : ViewGroup(context) {
    private val closeButton = imageView(R.drawable.close_btn)
    private val titleView = textView(ViewGroup.LayoutParams.WRAP_CONTENT, 44.dimen, init = TitleStyle)
    private val webView: WebView = webView {
        // Algorithmic darkening is preferred; the FORCE_DARK branch runs only where it is missing,
        // and neither branch runs when both features are unsupported.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            b_2.a(settings)
        }
        settings.apply {
            // LOAD_NO_CACHE makes every load bypass the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // The result is the default agent, a space, the string resource, "#" and the version
            // code, e.g. ending in "#42" for version code 42.
            userAgentString = "$userAgentString ${context.getString(R.string.talent_ua_suffix)}#${AppInfo.versionCode}"
            builtInZoomControls = false
            setSaveFormData(false)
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

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(closeButton, widthMeasureSpec, heightMeasureSpec)
        measureChild(titleView, widthMeasureSpec, heightMeasureSpec)
        // The title's fixed 44.dimen height sets the header height; the close button's height is
        // not subtracted.
        measureChildWithMargins(
            webView, widthMeasureSpec, 0, heightMeasureSpec, titleView.measuredHeightWithMargins()
        )

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        closeButton.placeChild(0, 0)
        // The title shares the top-left origin with the close button, and the CENTER_HORIZONTAL
        // argument centres it across the width.
        titleView.placeChildWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
        webView.placeChild(0, titleView.bottom)
    }
}
