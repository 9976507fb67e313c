package app.facebook

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.util.setValueIfChanged

/**
 * 用于加载 finger.html 并获取浏览器指纹的 WebView。
 */
class FingerprintWebView(context: Context) : WebView(context) {
    init {
        // 启用 JS
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        // 允许 JS 调用本地方法
        addJavascriptInterface(this, "JsBridge")
        // 加载本地 HTML
        loadUrl("file:///android_asset/html/finger.html")
    }

    /**
     * HTML 中 JS 可以调用此方法将指纹字符串回传到原生：
     *   JsBridge.setFingerprint(fingerprint);
     */
    @JavascriptInterface
    fun setFingerprint(value: String) {
        FingerprintStore.fingerprint.setValueIfChanged(value)
    }
}
