package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The categories of the voice catalogue, in the server's order. */
@Dao
interface TrackDao {

    @Query("SELECT * FROM Track ORDER BY rowid")
    fun getAll(): List<Track>

    @Query("DELETE FROM Track")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<Track>)
}
