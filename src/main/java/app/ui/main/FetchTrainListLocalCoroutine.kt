/*
 * Reads every stored voice training record from the singleton database through its DAO; the passed
 * coroutine scope is not used.
 */
package app.ui.main

import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.VoiceTrainEntity
import kotlinx.coroutines.CoroutineScope

class FetchTrainListLocalCoroutine() : suspend (CoroutineScope) -> List<VoiceTrainEntity> {

    override suspend fun invoke(scope: CoroutineScope): List<VoiceTrainEntity> {
        return RalneRixDatabase.getInstance().voiceTrainDao().loadAll()
    }

}
