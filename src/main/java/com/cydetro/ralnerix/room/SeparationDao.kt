/*
 * Keeps the separation table in step with the server. replaceAll deletes, merges and inserts in
 * one transaction, so the getAll flow never emits a half-updated list.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

/** The separation records, newest first. */
@Dao
abstract class SeparationDao {

    @Query("SELECT * FROM MediaRecord ORDER BY createTime DESC")
    abstract fun getAll(): Flow<List<MediaRecord>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(records: List<MediaRecord>)

    @Delete
    abstract fun deleteAll(records: List<MediaRecord>)

    /** Makes the table match the server's list, keeping what only this device knows. */
    @Transaction
    open fun replaceAll(current: List<MediaRecord>, data: SeparationList?) {
        // A null answer or list leaves the table untouched; an empty list deletes every row in
        // current.
        val list = data?.list ?: return
        deleteAll(current.filter { old -> list.none { it.separationId == old.separationId } })
        // Copies localPath from the matching local row before the insert replaces that row.
        list.forEach { new -> current.find { it.separationId == new.separationId }?.let(new::mergeFrom) }
        insertAll(list)
    }
}
