/*
 * Runs after a song finishes generating. It first loads the song's cover bitmap through Glide on
 * the IO dispatcher and then releases it. It then dismisses any open sheet, clears the view
 * model's result and picker event, and locks the activity to portrait. Finally it opens a
 * GeneratingLayout for the song in a bottom sheet.
 */
package app.home

import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import app.ui.base.showBottomSheet
import app.generation.GeneratingLayout
import app.util.setValueIfChanged
import com.bumptech.glide.Glide
import com.cydetro.ralnerix.room.SongEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.home.DialogDismissListener

/** 歌曲生成成功的回调。 */
suspend fun HomeDetailLayout.OnGenerationSuccessCoroutine(song: SongEntity?) {
    // 在 IO 线程预加载封面位图
    withContext(Dispatchers.IO) {
        // A null song or null coverUrl skips the load.
        val url = song?.coverUrl
        if (url != null) {
            val target = Glide.with(context).asBitmap().load(url).submit()
            // Load failures are ignored, so a missing cover never stops the sheet from opening.
            try {
                target.get()
            } catch (e: Exception) {
            } finally {
                // Clearing in finally releases the request whether get() returned or threw.
                Glide.with(context).clear(target)
            }
        }
    }

    sheetDialog?.dismiss()
    viewModel.result.setValueIfChanged(null)
    viewModel.pickerEvent.reset()

    (context as ComponentActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // 显示 GeneratingLayout。
    GeneratingLayout(context).apply {
        setData(song)
    }.showBottomSheet(2).setOnDismissListener(DialogDismissListener(this, 2))
}
