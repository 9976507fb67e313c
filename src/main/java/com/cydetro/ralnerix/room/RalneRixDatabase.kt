package com.cydetro.ralnerix.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.core.BaseApplication

/**
 * The app's local data base. Its DAOs are plain (not suspend) calls; callers already run most of
 * them off the main thread, and the rest are small reads, so main-thread queries are allowed.
 */
@Database(
    entities = [SongEntity::class, Track::class, TrackItem::class, VoiceTrainEntity::class, MediaRecord::class],
    version = 1,
    exportSchema = false,
)
abstract class RalneRixDatabase : RoomDatabase() {

    abstract fun recordDao(): RecordDao

    abstract fun songDao(): SongDao

    abstract fun coverDao(): CoverDao

    abstract fun taskDao(): TaskDao

    abstract fun trackDao(): TrackDao

    abstract fun trackItemDao(): TrackItemDao

    abstract fun voiceTrainDao(): VoiceTrainDao

    abstract fun voiceDao(): VoiceDao

    abstract fun mediaRecordDao(): MediaRecordDao

    abstract fun separationDao(): SeparationDao

    companion object {
        /** Opened when the class is first used, so the application must exist by then. */
        @JvmField
        val instance: RalneRixDatabase = Room
            .databaseBuilder(BaseApplication.instance, RalneRixDatabase::class.java, "ralnerix.db")
            .allowMainThreadQueries()
            .build()

        val database: RalneRixDatabase
            get() = instance

        @JvmStatic
        fun getInstance(): RalneRixDatabase = instance
    }
}
