package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One training of the user's own voice, as the server sends it (train, train status and list)
 * and as the local table keeps it. processStatus is GENERATING, SUCCESS or FAILURE.
 */
@Entity
class VoiceTrainEntity(
    @PrimaryKey
    var trainId: String = "",
    var trainModelId: String? = null,
    var modelName: String? = null,
    var avatarUrl: String? = null,
    var processStatus: String? = null,
    var createTime: Long = 0,
    var estimatedFinishTime: Long = 0,
) {
    val isTrained: Boolean
        get() = processStatus == SongEntity.SUCCESS

    val isReady: Boolean
        get() = isTrained

    /** Estimated progress in percent, 0 to 99 while training. */
    val progress: Int
        get() {
            if (isTrained) return 100
            val total = estimatedFinishTime - createTime
            if (total <= 0) return 0
            return ((System.currentTimeMillis() - createTime) * 100 / total).toInt().coerceIn(0, 99)
        }

    fun isCompleted(): Boolean = isTrained

    fun isGenerating(): Boolean = processStatus == SongEntity.GENERATING

    fun toTrackItem(): TrackItem = TrackItem(
        modelId = trainModelId ?: trainId,
        title = modelName,
        coverUrl = avatarUrl,
        avatarUrl = avatarUrl,
        isCustom = true,
    ).also { it.voiceTrain = this }
}
