/*
 * Requests the training status list from the server for this device's imei and the app identifier.
 */
package app.ui.main

import app.ralnerix.api.ApiServices
import app.ui.DeviceInfo
import app.ui.ApiResponse
import app.util.AppConfig
import com.cydetro.ralnerix.room.TrainStatusList

class FetchTrainListResultCoroutine() {

    suspend operator fun invoke(): ApiResponse<TrainStatusList> {
        return ApiServices.serverApi.getTrainList(DeviceInfo.imei, AppConfig.appIdentifier)
    }

}
