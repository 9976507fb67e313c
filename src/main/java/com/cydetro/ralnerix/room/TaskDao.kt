package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/** One generation, followed while it runs. */
@Dao
abstract class TaskDao {

    @Query("SELECT * FROM SongEntity WHERE generationId = :taskId")
    abstract fun observeRows(taskId: String): Flow<List<SongEntity>>

    /** Emits each time the stored row changes, nothing while there is no row. */
    fun observeTask(taskId: String): Flow<SongEntity> = observeRows(taskId).mapNotNull { it.firstOrNull() }
}
