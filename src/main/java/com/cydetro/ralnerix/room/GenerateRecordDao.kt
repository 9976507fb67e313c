/*
 * Reads the most recently inserted generate records, by rowid descending, up to limit rows.
 */
package com.cydetro.ralnerix.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface GenerateRecordDao {

    /** The newest [limit] records. */
    @Query("SELECT * FROM GenerateRecord ORDER BY rowid DESC LIMIT :limit")
    fun load(limit: Int): List<GenerateRecord>
}
