package p5

import app.analytics.PackageInfoUtils
import app.core.BaseApplication

/** What the about page shows of the installed app. */
object AppInfoProvider {

    val appInfo = AppInfo()

    class AppInfo {
        /** The version name the package manager reports. */
        fun version(): String = PackageInfoUtils.getVersionName(BaseApplication.app)
    }
}
