package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/** The user's covers (and the rename/delete of separation records). */
@Dao
abstract class RecordDao {

    /** Oldest first, so a new cover appears at the end of the list. */
    @Query("SELECT * FROM SongEntity ORDER BY createTime")
    abstract fun observeRecords(): Flow<List<SongEntity>>

    @Query("SELECT * FROM SongEntity WHERE generationId = :id")
    abstract fun getById(id: String): SongEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(records: List<SongEntity>)

    @Delete
    abstract fun delete(record: SongEntity)

    @Delete
    abstract fun deleteAll(records: List<SongEntity>)

    @Delete
    abstract fun delete(record: MediaRecord)

    @Update
    abstract fun updateRecord(record: MediaRecord)

    fun insert(record: SongEntity?) {
        record ?: return
        insertAll(listOf(record))
    }

    fun update(record: MediaRecord?) {
        record ?: return
        updateRecord(record)
    }

    /**
     * Makes the table match the server's list: rows the server no longer has are removed, the
     * others are written over, keeping the audio already downloaded.
     */
    @Transaction
    open fun updateRecords(current: List<SongEntity>, data: GenerationList?) {
        val list = data?.list ?: return
        deleteAll(current.filter { old -> list.none { it.generationId == old.generationId } })
        list.forEach { new ->
            current.find { it.generationId == new.generationId }?.let { new.audioPath = it.audioPath }
        }
        insertAll(list)
    }
}
