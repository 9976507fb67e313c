/*
 * Two flows over the trained voices, newest by createTime first; the queries match, so both emit
 * the same lists.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The user's voices, followed for the home screen. */
@Dao
interface VoiceDao {

    @Query("SELECT * FROM VoiceTrainEntity ORDER BY createTime DESC")
    fun observeVoices(): Flow<List<VoiceTrainEntity>>

    @Query("SELECT * FROM VoiceTrainEntity ORDER BY createTime DESC")
    fun observeAll(): Flow<List<VoiceTrainEntity>>
}
