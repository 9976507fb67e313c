/*
 * Stores the user's voice trainings, newest by createTime first; saveTrainList brings the table to
 * the server's list in one transaction.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/** The user's trained (and training) voices. */
@Dao
abstract class VoiceTrainDao {

    @Query("SELECT * FROM VoiceTrainEntity ORDER BY createTime DESC")
    abstract fun getAll(): List<VoiceTrainEntity>

    @Query("SELECT * FROM VoiceTrainEntity ORDER BY createTime DESC")
    abstract fun loadAll(): List<VoiceTrainEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(list: List<VoiceTrainEntity>)

    @Delete
    abstract fun delete(entity: VoiceTrainEntity)

    @Delete
    abstract fun deleteAll(list: List<VoiceTrainEntity>)

    fun insert(entity: VoiceTrainEntity?) {
        // A null entity writes nothing.
        entity ?: return
        insertAll(listOf(entity))
    }

    /** Makes the table match the server's list: [local] rows the server no longer has go. */
    @Transaction
    open fun saveTrainList(local: List<VoiceTrainEntity>, remote: TrainStatusList?) {
        // A null answer or list changes nothing; an empty list removes every row in local.
        val list = remote?.list ?: return
        // Only rows passed in local are checked, so a stored row left out of local stays even if
        // the server no longer has it.
        deleteAll(local.filter { old -> list.none { it.trainId == old.trainId } })
        insertAll(list)
    }
}
