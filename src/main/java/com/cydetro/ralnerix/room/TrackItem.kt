package com.cydetro.ralnerix.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A voice of the catalogue, or one of the user's trained voices ([voiceTrain] set). categoryName
 * holds the names of the categories it is listed in, joined with ",".
 */
@Entity
class TrackItem(
    @PrimaryKey
    var modelId: String = "",
    var title: String? = null,
    var description: String? = null,
    var coverUrl: String? = null,
    var avatarUrl: String? = null,
    var audioPath: String? = null,
    var isCustom: Boolean = false,
    @JvmField
    var rank: Int = 0,
    var sortKey: Int = 0,
    var categoryName: String? = null,
) {
    @Ignore
    var isSelected: Boolean = false

    @Ignore
    var voiceTrain: VoiceTrainEntity? = null

    val id: String
        get() = modelId

    val key: String?
        get() = categoryName

    /** The training task behind one of the user's voices. */
    val task: VoiceTrainEntity?
        get() = voiceTrain

    val isGenerating: Boolean
        @JvmName("isGeneratingValue") get() = voiceTrain?.isGenerating() == true

    fun isGenerating(): Boolean = isGenerating

    @Ignore
    fun title(): String = title.orEmpty()

    fun displayName(): String = title.orEmpty()

    @Ignore
    fun coverUrl(): String = coverUrl ?: avatarUrl.orEmpty()

    fun voiceId(): String = modelId

    companion object {
        /** The entry before the voices that stands for "upload your own". */
        @JvmField
        val EMPTY = TrackItem()

        @JvmField
        val CUSTOM = EMPTY

        @JvmField
        val createVoiceItem = EMPTY
    }
}
