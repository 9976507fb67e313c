/*
 * Keeps the generate records in their own file, record.db, which allows main-thread queries.
 */
package com.cydetro.ralnerix.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.core.BaseApplication

@Database(entities = [GenerateRecord::class], version = 1, exportSchema = false)
abstract class RecordDatabase : RoomDatabase() {

    abstract fun generateRecordDao(): GenerateRecordDao

    companion object {
        /**
         * lazy opens the database on the first getInstance call only, so BaseApplication.instance
         * must exist by then.
         */
        private val database: RecordDatabase by lazy {
            Room.databaseBuilder(BaseApplication.instance, RecordDatabase::class.java, "record.db")
                .allowMainThreadQueries()
                .build()
        }

        @JvmStatic
        fun getInstance(): RecordDatabase = database
    }
}
