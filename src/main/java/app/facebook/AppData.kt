/*
 * Gson-mapped app_data block of a Facebook event: two tracking flags that default to true, plus
 * the extinfo string list. The screen metrics are cached once in the companion object so they can
 * be reused.
 */
package app.facebook

import android.content.res.Resources
import com.google.gson.annotations.SerializedName

data class AppData(
    @SerializedName("advertiser_tracking_enabled") val advertiserTrackingEnabled: Boolean = true,
    @SerializedName("application_tracking_enabled") val applicationTrackingEnabled: Boolean = true,
    @SerializedName("extinfo") val extInfo: List<String>,
) {
    companion object {
        /**
         * These are read from the system Resources when the companion object first initialises, so
         * every event reuses those values.
         */
        val screenWidth:String = Resources.getSystem().displayMetrics.widthPixels.toString()
        val screenHeight:String = Resources.getSystem().displayMetrics.heightPixels.toString()
        val pixelDensity:String = Resources.getSystem().displayMetrics.density.toString()
    }
}
