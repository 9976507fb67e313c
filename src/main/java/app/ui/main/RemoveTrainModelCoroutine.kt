package app.ui.main

import app.data.VoiceTrainEntity
import com.cydetro.ralnerix.room.RalneRixDatabase

class RemoveTrainModelCoroutine(private val trainModel: VoiceTrainEntity) {

    suspend operator fun invoke() {
        // Deletes this exact entity from the voice-train table of the shared database.
        RalneRixDatabase.getInstance().voiceTrainDao().delete(trainModel)
    }

}
