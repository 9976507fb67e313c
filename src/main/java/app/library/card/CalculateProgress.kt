/*
 * Moves a record's progress value from 0 to 90 by comparing the current time with the record's
 * creation and estimated finish times. It publishes a value each second until the estimate has
 * passed or the coroutine is cancelled.
 */
package app.library.card

import app.util.setValueIfChanged
import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.roundToInt

internal suspend fun CoroutineScope.calculateProgress(
    record: SongEntity,
    progressTarget: PlaybackViewModel,
) {
    while (isActive) {
        val nowTimeMillis = System.currentTimeMillis()
        val currentPos = nowTimeMillis - record.createTime
        val totalDuration = record.estimatedFinishTime - record.createTime
        // Example: with creation at 0, estimated finish at 100000 and now at 50000, this gives
        // 50000 / 100000 * 90 = 45. Once past the finish, the ratio exceeds 1 and is capped at 90.
        val newProgress = (currentPos.toDouble() / totalDuration * 90).roundToInt()
            .coerceAtMost(90)

        progressTarget.progressData.setValueIfChanged(newProgress)
        if (currentPos > totalDuration) {
            break
        }
        delay(1000L)
    }
}
