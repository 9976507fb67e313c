package app.ui.main

import com.cydetro.ralnerix.room.RalneRixDatabase

class FetchTrainListLocalCoroutine() {

    /**
     * Reads every stored voice-train row from the local database, returning an untyped result.
     */
    suspend operator fun invoke(): Any? {
        return RalneRixDatabase.getInstance().voiceTrainDao().loadAll()
    }

}
