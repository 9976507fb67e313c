/*
 * Deletes the given voice training record from the singleton database through its DAO; the passed
 * scope is unused.
 */
package app.ui.main

import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.VoiceTrainEntity
import kotlinx.coroutines.CoroutineScope

class RemoveTrainModelCoroutine(private val trainModel: VoiceTrainEntity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        RalneRixDatabase.getInstance().voiceTrainDao().delete(trainModel)
    }

}
