/*
 * Reads and deletes cover rows, newest by createTime first.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SongDao {

    @Query("SELECT * FROM SongEntity ORDER BY createTime DESC")
    abstract fun loadAll(): List<SongEntity>

    @Query("SELECT * FROM SongEntity ORDER BY createTime DESC")
    abstract fun observeAll(): Flow<List<SongEntity>>

    @Delete
    abstract fun delete(record: SongEntity)

    /**
     * Copies the one-time read into an ArrayList for callers that need a mutable list.
     */
    fun getAll(): ArrayList<SongEntity> = ArrayList(loadAll())
}
