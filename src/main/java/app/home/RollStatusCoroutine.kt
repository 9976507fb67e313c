package app.home

import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.delay

/** 轮询生成状态。 */
suspend fun HomeDetailLayout.RollStatusCoroutine(batch: SongEntity) {
    // Waits 15 seconds before each refresh. A poll clears the count, so the cover it brings is
    // shown once, however many polls it took.
    delay(15_000)
    autoPlayCount.set(0)
    batch.refresh()
}
