package app.home

import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.delay

/** 轮询生成状态。 */
suspend fun HomeDetailLayout.RollStatusCoroutine(batch: SongEntity) {
    // Waits 15 seconds before each refresh. The count has no lower bound, so repeated polls can
    // take it below zero.
    delay(15_000)
    autoPlayCount.getAndDecrement()
    batch.refresh()
}
