/*
 * Suspends fifteen seconds, then refreshes data's status and decrements coverRequestCount;
 * cancellation during the delay skips both.
 */
package ui.home

import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.delay

suspend fun PollGenerationStatusCoroutine(
    activity: HomeLayout,
    data: SongEntity
) {
    delay(15 * 1000L)
    data.refreshStatus()
    activity.coverRequestCount.getAndDecrement()
}
