package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * One cover generation, as the server sends it (generate, generation status and list) and as the
 * local table keeps it. Status is GENERATING, SUCCESS or FAILURE; times are in milliseconds.
 */
@Entity
class SongEntity(
    @PrimaryKey
    var generationId: String = "",
    var generationStatus: String? = null,
    var modelId: String? = null,
    var songName: String? = null,
    var singerName: String? = null,
    var coverUrl: String? = null,
    var avatarUrl: String? = null,
    var srcUrl: String? = null,
    var audioUrl: String? = null,
    var createTime: Long = 0,
    var estimatedFinishTime: Long = 0,
    /** The downloaded audio file; empty until the audio is fetched. Not sent by the server. */
    var audioPath: String = "",
) {
    @Ignore
    var pinned: Boolean = false

    val id: String
        get() = generationId

    val taskId: String
        get() = generationId

    /** The local name of the record's files, also the key refreshRecord looks it up by. */
    val fileName: String
        get() = generationId

    val name: String?
        get() = songName

    val artist: String?
        get() = singerName

    val subtitle: String?
        get() = singerName

    /** The voice model that made the cover. */
    val generator: String?
        get() = modelId

    /** The voice's groups, which analytics events carry; the server sends none. */
    val groups: String?
        get() = null

    val isGenerating: Boolean
        @JvmName("isGeneratingValue") get() = generationStatus == GENERATING

    val isSuccess: Boolean
        get() = generationStatus == SUCCESS

    val isFinished: Boolean
        get() = generationStatus == SUCCESS

    val isInterrupted: Boolean
        get() = generationStatus == FAILURE

    fun id(): String = generationId

    fun taskId(): String = generationId

    @Ignore
    fun generationId(): String = generationId

    fun title(): String = songName.orEmpty()

    @Ignore
    fun audioUrl(): String = audioUrl.orEmpty()

    fun isGenerating(): Boolean = isGenerating

    fun isReady(): Boolean = isSuccess

    fun isDone(): Boolean = isSuccess

    fun isFailed(): Boolean = isInterrupted

    fun audioFormat(): String = audioUrl.orEmpty().substringAfterLast('.', "")

    fun isPinned(): Boolean = pinned

    companion object {
        const val GENERATING = "GENERATING"
        const val SUCCESS = "SUCCESS"
        const val FAILURE = "FAILURE"

        /** The divider row between pinned and other records in the list. */
        @JvmField
        val PLACEHOLDER = SongEntity()
    }
}
