package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The voices of the catalogue, ordered by sortKey. */
@Dao
interface TrackItemDao {

    @Query("SELECT * FROM TrackItem ORDER BY sortKey")
    fun getAll(): List<TrackItem>

    /** [pattern] is a LIKE pattern over the joined category names, such as "%Pop%". */
    @Query("SELECT * FROM TrackItem WHERE categoryName LIKE :pattern ORDER BY sortKey")
    fun search(pattern: String): List<TrackItem>

    @Query("DELETE FROM TrackItem")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<TrackItem>)
}
