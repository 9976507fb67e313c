package app.analytics

import android.content.Context

/**
 * The installed app's version as the package manager reports it.
 */
object PackageInfoUtils {

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * The version as it appears in the keyfrom parameter, which is the version name.
     */
    fun getVersion(context: Context): String = getVersionName(context)
}
