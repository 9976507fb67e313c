package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One vocal separation, as the server sends it and as the local table keeps it. On SUCCESS
 * resultUrl is a zip of the stems.
 */
@Entity
class MediaRecord(
    @PrimaryKey
    var separationId: String = "",
    var separationStatus: String? = null,
    var title: String? = null,
    var separationService: String? = null,
    var srcUrl: String? = null,
    var resultUrl: String? = null,
    var createTime: Long = 0,
    var estimatedFinishTime: Long = 0,
    /** Where the stems were unpacked on this device; not sent by the server. */
    var localPath: String = "",
) {
    val id: String
        get() = separationId

    val name: String?
        get() = title

    val isCompleted: Boolean
        get() = separationStatus == SongEntity.SUCCESS

    val isProcessing: Boolean
        get() = separationStatus == SongEntity.GENERATING

    /** Keeps what only this device knows of the record when the server's copy replaces it. */
    fun mergeFrom(local: MediaRecord) {
        localPath = local.localPath
    }
}
