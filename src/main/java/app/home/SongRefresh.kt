package app.home

import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.DeviceInfo
import app.util.AppConfig
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity

/**
 * Asks the server for this cover's status and stores the answer, which the cover table's
 * observers then see. A failed request leaves the stored row as it is.
 */
suspend fun SongEntity.refresh() {
    val result = withCatching {
        ApiServices.serverApi.getGenerationStatus(generationId, DeviceInfo.imei, true, AppConfig.appIdentifier)
    }
    if (result.isSuccess) {
        RalneRixDatabase.instance.recordDao().insert(result.data)
    }
}
