/*
 * Follows every cover row, newest by createTime first; the two queries are identical, so both
 * flows emit the same lists.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The covers, newest first. */
@Dao
interface CoverDao {

    @Query("SELECT * FROM SongEntity ORDER BY createTime DESC")
    fun observeCovers(): Flow<List<SongEntity>>

    @Query("SELECT * FROM SongEntity ORDER BY createTime DESC")
    fun observeAll(): Flow<List<SongEntity>>
}
