/*
 * Writes separation records; a row whose separationId already exists is replaced.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

@Dao
abstract class MediaRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(records: List<MediaRecord>)

    fun insert(record: MediaRecord?) {
        // A null record writes nothing.
        record ?: return
        insertAll(listOf(record))
    }
}
