/*
 * Reads the product, channel, app identifier and environment flags from the application singleton
 * once, on first access to AppConfig; versionCode instead is a getter that queries the package
 * manager on every read.
 */
package app.util

import app.analytics.PackageInfoUtils
import app.core.BaseApplication

object AppConfig {
    val appId: String = BaseApplication.getInstance().getProduct()
    val channel: String = BaseApplication.getInstance().getChannel()
    val appIdentifier: String = "$appId.${PackageInfoUtils.getVersionName(BaseApplication.getInstance())}.android"
    val isDevEnv: Boolean = BaseApplication.getInstance().getVersionCode() == 1
    val isTestEnv: Boolean = BaseApplication.getInstance().getVersionCode() == 2
    val isProdEnv: Boolean = BaseApplication.getInstance().getVersionCode() == 3
    val versionCode: Int
        get() = BaseApplication.getInstance().packageManager.getPackageInfo(BaseApplication.getInstance().packageName, 0).versionCode
}
