/*
 * Asks the server API to delete a trained model by id, sending device and app identifiers.
 */
package app.ui.main

import app.ralnerix.api.ApiServices
import app.ui.DeviceInfo
import app.util.AppConfig

suspend fun RemoveTrainModelResult(trainModelId: String) =
    ApiServices.serverApi.deleteTrain(trainModelId, DeviceInfo.imei, AppConfig.appIdentifier)
