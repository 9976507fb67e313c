/*
 * Sends a launch event to the backend with the given fingerprint, the optional w2a vendor, the
 * device id, and the upper-case MD5 of that device id.
 */
package app.facebook

import app.ralnerix.api.ApiServices
import app.ui.DeviceInfo
import app.util.toMd5Upper as md5Upper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object LaunchReporter {


    fun reportLaunch(fingerprint: String, w2aVendor: String?) {

        // A new main-thread scope is created on every call, and the handler discards failures, so
        // the caller neither waits nor sees errors.
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        scope.launch(CoroutineExceptionHandler { _, _ ->
            // 忽略上报异常
        }) {
             ApiServices.serverApi.sendZhixuanEvent(fingerprint, w2aVendor, DeviceInfo.deviceId, DeviceInfo.deviceId.md5Upper())
        }

    }
}
