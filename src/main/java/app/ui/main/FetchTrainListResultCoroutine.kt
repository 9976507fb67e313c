package app.ui.main

import app.ralnerix.api.ApiServices
import app.ui.DeviceInfo
import app.util.AppConfig

class FetchTrainListResultCoroutine() {

    /**
     * The train list is requested for this device id and the app identifier.
     */
    suspend operator fun invoke(): Any? {
        return ApiServices.serverApi.getTrainList(DeviceInfo.getImei(), AppConfig.appIdentifier)
    }

}
