package viewmodels

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.myvoice.match.VoiceMatchViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.Artist

/**
 * The celebrity test: the take, the progress shown while it is matched, and the singers it
 * matched.
 */
class CelebrityTestViewModel : VoiceMatchViewModel() {

    val recordingDuration get() = duration

    /** The waiting page's progress, 0 to 100, as a number and for the bar. */
    val percent = MutableLiveData<Int>()
    val progress = MutableLiveData<Int>()

    var job: Job? = null

    /** The singers of a successful match; null before it. */
    val resultsLiveData = match.map { answer ->
        val info = answer?.data
        if (answer?.isSuccess == true && info?.modelName != null) {
            CelebrityTestResult(listOf(Artist(info.modelName, info.avatarUrl)))
        } else {
            null
        }
    }

    /** A picture for the waiting page's sliding cards. */
    fun loadBitmap(context: Context): Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.vector_generate_mock_avatar)

    /**
     * Moves the waiting page's progress from 10 towards 99 while the match runs; it never reaches
     * 100, the result page replaces it.
     */
    fun startProgress() {
        job?.cancel()
        job = viewModelScope.launch {
            for (value in 10..99) {
                percent.value = value
                progress.value = value
                delay(PROGRESS_STEP)
            }
        }
    }

    private companion object {
        const val PROGRESS_STEP = 300L
    }
}

/** The singers a celebrity test matched, best first. */
class CelebrityTestResult(val artists: List<Artist>?)
