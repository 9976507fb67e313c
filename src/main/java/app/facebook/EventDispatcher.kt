/*
 * Forwards a FacebookEvent to Analytics and to the app's own backend, but only once
 * getSavedFingerprint returns a non-empty value. Each call creates a fresh main-thread scope with
 * a SupervisorJob and swallows any failure, so callers get neither a result nor an error.
 */
package app.facebook

import app.ralnerix.api.ApiServices
import app.core.BaseApplication
import app.analytics.Analytics
import app.analytics.PackageInfoUtils
import app.util.AppConfig
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object EventDispatcher {
    fun sendEvent(event: FacebookEvent) {
        if (getSavedFingerprint().isEmpty()) {
            return
        }
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        scope.launch(CoroutineExceptionHandler { _, _ ->
            // 忽略上报异常
        }) {
            val todo = "" + event.event
            // Analytics receives the event name, the saved value and the stored w2a_vendor (empty
            // if unset). The backend call then sends the event as a one-item list with the stored
            // pixelId and a tag; for example, appId 7 and version "1.0" give "7.1.0.android".
            Analytics.report(todo, getSavedFingerprint(),
                MMKV.defaultMMKV().getString("w2a_vendor",null) ?:""
            )
            //通过自己的后台转发
            ApiServices.serverApi.trackFacebookEvent(
                listOf(event), event.event,
                MMKV.defaultMMKV().getString("pixelId", null) ?: "",
                "",
                ""+ AppConfig.appId +"."+ PackageInfoUtils.getVersionName(BaseApplication.getInstance()) +".android")
        }
    }

    /**
     * Reads a string from the default MMKV instance and returns it, or returns an empty string
     * when nothing is stored.
     */
    fun getSavedFingerprint(): String {
        val fp = MMKV.defaultMMKV().getString("", null)?:""
        if (fp.startsWith("")) return fp
        return ""
    }


}
