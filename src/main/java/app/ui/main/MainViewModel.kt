/*
 * Holds the main screen's state: categories, the voice list, the selected model, the picked file
 * and the generation result. On creation it shows stored data first, then refreshes the track
 * catalog from the server and rewrites the Room tables only when they differ. loadCategories
 * resolves the current category and calls searchVoices, which fills voices and selectedId. The
 * "my_voice" category reads trained voices from the voice-train table instead of track items.
 * generate sends the selected model and the picked source as a multipart form, then stores and
 * posts the outcome.
 */
package app.ui.main

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralnerix.api.ProgressFileRequestBody
import app.ralnerix.api.isNetworkError
import app.ralnerix.api.withCatching
import app.core.BaseApplication
import app.ui.ApiResponse
import app.ui.DeviceInfo
import app.ui.launchInViewModelScope
import app.util.AppConfig
import app.util.MimeTypes
import app.util.setValueIfChanged
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.ralnerix.room.SongEntity
import com.cydetro.ralnerix.ui.main.MainActivity
import com.cydetro.common.ToastUtils
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import ui.home.FileSelection
import com.cydetro.ralnerix.room.Track
import com.cydetro.ralnerix.room.TrackItem
import com.cydetro.ralnerix.room.VoiceTrainEntity

class MainViewModel : ViewModel() {
    val pickerEvent = FileSelection()
    val progress = MutableLiveData(0)
    val result = MutableLiveData<ApiResponse<SongEntity>?>()
    /**
     * Model id of the chosen voice; generate reads it as the modelId form field, and
     * onVoicesUpdated uses it to restore the highlight.
     */
    val selectedId = MutableLiveData<String?>()

    val categories = MutableLiveData<List<Track>>()
    /**
     * Name of the current category. "my_voice" switches searchVoices to trained voices; other
     * values filter track items by substring.
     */
    var category: String? = null
    val voices = MutableLiveData<List<TrackItem>>()
    val loading = MutableLiveData<Boolean>(false)

    /**
     * loadCategories runs first so stored data shows before the network call; reloadVoices reloads
     * categories again once the tables are refreshed.
     */
    init {
        launchInViewModelScope {
            loadCategories(null)
            reloadVoices()
        }
    }

    private suspend fun reloadVoices() {
        val url = BaseApplication.instance.getString(R.string.server_api_url)
        val result = withCatching {
            FetchNetworkResultCoroutine(url)()
        }
        // On a failed fetch the stored tables stay as they are.
        if (!result.isSuccess) {
            return
        }
        val data = result.data
        val list = data?.tracks ?: emptyList()
        RalneRixDatabase.instance.trackDao().apply {
            val old = getAll()
            // Compares stored and fetched categories pair by pair in order, so a reordered list
            // also triggers a full clear and insert.
            if (old.size != list.size || old.zip(list).any { (left, right) ->
                    left.name != right.name || left.description != right.description
                }) {
                clear()
                insert(list)
            }
        }

        // Stamps each item with its own category name before the merge below reads those names.
        list.forEach { category ->
            category.tracks?.forEach { it.categoryName = category.name }
        }

        // A model may appear in several categories: merge them into one item listing all category names
        (list.fold(ArrayList<TrackItem>()) { acc, item ->
            acc += item.tracks ?: emptyList()
            acc
        }.groupBy {
            it.modelId
        }.map { (_, items) ->
            val name = items.sortedWith(SecondKeyComparator()).joinToString(",", transform = ModelFieldGetter)
            // Only the first item of each modelId group is kept and its categoryName is
            // overwritten, so every modelId appears once in the table.
            val first = items.first()
            first.categoryName = name
            first
        }.sortedWith(FirstKeyComparator())).let { list ->
            RalneRixDatabase.instance.trackItemDao().apply {
                val old = getAll()
                // Same in-order check as for categories, over the five fields the list depends on.
                if (old.size != list.size || old.zip(list).any { (left, right) ->
                        left.modelId != right.modelId
                                || left.categoryName != right.categoryName
                                || left.title != right.title
                                || left.audioPath != right.audioPath
                                || left.isCustom != right.isCustom
                    }) {
                    clear()
                    insert(list)
                }
            }
        }

        // Reselects the category against the refreshed tables and reposts both lists.
        loadCategories(null)
    }

    suspend fun downloadVoices() {
        // The stored train list is read before the remote fetch. Both are handed to saveTrainList
        // only when the fetch succeeds.
        val data = withContext(
            Dispatchers.IO, FetchTrainListLocalCoroutine()
        )

        val result = withCatching {
            FetchTrainListResultCoroutine()()
        }

        if (result.isSuccess) {
            val trainList = result.data
            RalneRixDatabase.instance.voiceTrainDao().saveTrainList(data, trainList)
        }
    }

    fun setLoading(value: Boolean) {
        loading.setValueIfChanged(value)
    }

    suspend fun loadVoices(refresh: Boolean): List<TrackItem> {
        // The download runs in its own coroutine and is not awaited, so the list returned below
        // reflects the table before it finishes. loading stays true until the download returns.
        if (refresh) {
            launchInViewModelScope {
                setLoading(true)
                downloadVoices()
                setLoading(false)
            }
        }

        val trainList = RalneRixDatabase.instance.voiceTrainDao().getAll()
        // TrackItem.EMPTY always leads the list.
        return listOf(TrackItem.EMPTY) + trainList.map { it.toTrackItem() }
    }

    suspend fun searchVoices(keyword: String? = null, refresh: Boolean = true) {
        val category = this.category ?: ""

        // The LIKE pattern matches by substring: "pop" also finds a merged name such as
        // "pop,rock". A null category becomes "%%", which matches every item.
        val list = if (category != "my_voice") {
            listOf(TrackItem.EMPTY) + RalneRixDatabase.instance.trackItemDao()
                .search("%$category%")
        } else {
            loadVoices(refresh)
        }

        // Overwrites each item's categoryName with the current category, replacing any merged
        // names.
        list.forEach {
            it.categoryName = category
        }

        var id = keyword

        // With no keyword, "my_voice" picks the first trained voice and other categories pick the
        // first real item. If none qualifies, id stays null.
        if (id == null) {
            if ((this.category ?: "") == "my_voice") {
                id = list.filter {
                    it.voiceTrain?.isTrained == true
                }.getOrNull(0)?.modelId
            } else {
                id = list
                    .filterNot {
                        it == TrackItem.EMPTY
                    }.getOrNull(0)?.modelId
            }
        }


        val item = list.find {
            it.modelId == id
        }

        item?.isSelected = true
        // selectedId takes id even when no item matched it.
        selectedId.setValueIfChanged(id)
        voices.postValue(list)
    }

    suspend fun loadCategories(keyword: String?) {
        // Clears the loading flag before the list is rebuilt.
        setLoading(false)
        // Pseudo category holding the user's trained voices
        val myVoice = listOf(Track("my_voice"))

        val list = myVoice + RalneRixDatabase.instance.trackDao().getAll()
        var category: String? = keyword ?: this.category

        if (list.none {
                it.name == category
            }) {
            // Falls back to the first stored category after the pseudo entry. With no stored
            // categories this gives "", which matches nothing.
            category = list.getOrNull(myVoice.size)?.name ?: ""
        }

        // When the category is "", no name matches, so the "my_voice" entry at index 0 is marked
        // selected.
        val item = list.find {
            it.name == category
        } ?: list.getOrNull(0)

        item?.selected = true

        this.category = category
        categories.postValue(list)

        // Called without a keyword, so the voice selection is recomputed for the new category.
        searchVoices()
    }

    suspend fun saveVoice(item: TrackItem?) {
        // Returns silently unless the item has a voice-train entry with a trainModelId.
        val voiceTrain = item?.voiceTrain ?: return
        val id = voiceTrain.trainModelId ?: return

        val result = withCatching {
            RemoveTrainModelResult(id)
        }

        // A failed remote step shows a toast and skips the local one, so the stored entry remains.
        if (!result.isSuccess) {
            ToastUtils.showToast(R.string.lyricdance_remove_train_failed_tToast)
            return
        }

        withContext(Dispatchers.IO, RemoveTrainModelCoroutine(voiceTrain))
    }

    fun onVoicesUpdated(data: List<VoiceTrainEntity>) {
        // Updates are dropped unless the trained-voices category is showing.
        if (category != "my_voice") {
            return
        }

        val list = listOf(TrackItem.EMPTY) + data.map { it.toTrackItem() }

        val id = selectedId.value
        list.find { it.modelId == id }?.isSelected = true

        // postValue lets this be called from any thread.
        voices.postValue(list)
    }

    fun selectAudioFile(
        context: Context, file: File?
    ) {
        // A null file is ignored, so the picker state is left unchanged.
        if (file == null) {
            return
        }
        val length = file.length()
        // The limit is 45,000,000 bytes, shown in decimal megabytes. For example, a
        // 50,000,000-byte file reports "50.00MB" against "45MB".
        if (length > 45000000L) {
            val fileSizeMb = length / 1E6f
            val maxFileSizeMb = 45
            val errorMessage = context.getString(
                R.string.audio_cutter_max_selected_size_error_message,
                "${maxFileSizeMb}MB",
                "%.2fMB".format(fileSizeMb),
                "${maxFileSizeMb}MB"
            )
            ToastUtils.showToastMessage(errorMessage)
            return
        }

        // The file is stored before the state changes, so observers of state find it already set.
        pickerEvent.file = file
        pickerEvent.state.setValueIfChanged(FileSelection.FileState.FILE)
    }

    suspend fun generate(id: String?, file: File?) {
        // The result is set to code -2 before the request; it is replaced by the real response at
        // the end.
        result.setValueIfChanged(ApiResponse(code = -2))

        // The model comes from selectedId, not from the id parameter, which is sent as srcUrl. An
        // empty string is sent when nothing is selected.
        val modelId = selectedId.value

        val body = MultipartBody.Builder().apply {
            addFormDataPart("modelId", modelId.orEmpty())
            addFormDataPart("keyfrom", AppConfig.appIdentifier)
            addFormDataPart("imei", DeviceInfo.imei)

            id?.let {
                addFormDataPart("srcUrl", id)
            }

            file?.let {
                addFormDataPart("audioFile", file.name, ProgressFileRequestBody(0, file, null))
            }
        }


        val result = withCatching {
            GenerateInternalResultCoroutine(body)()
        }

        if (result.isSuccess) {
            // Successful generations increment a persistent counter in the default MMKV store and
            // save the returned record.
            val curTimes = MMKV.defaultMMKV().getInt("generate_count", 0) + 1
            MMKV.defaultMMKV().putInt("generate_count", curTimes)
            RalneRixDatabase.instance.recordDao().insert(result.data)
        } else {
            // Network failures and other failures show different toasts.
            if (result.isNetworkError) {
                ToastUtils.showToast(R.string.common_server_error)
            } else {
                ToastUtils.showToast(R.string.lyricdance_generation_failed)
            }
        }

        this.result.setValueIfChanged(result)
    }

    /**
     * The home screen's generate button: checks the picked file, a running generation and the free
     * count, then generates from the file.
     */
    fun generateFromFile(context: Context) {
        LaunchViewModelAction(this, context)()
    }

    /**
     * Generates from the picked link, if there is one; the pay guide's result retries through
     * this.
     */
    fun generateByUrl() {
        val url = pickerEvent.url ?: return
        viewModelScope.launch {
            GenerateByUrlCoroutine(this@MainViewModel, url)()
        }
    }

    /**
     * Generates from the picked file, if there is one.
     */
    fun generateByFile() {
        if (pickerEvent.file == null) return
        viewModelScope.launch {
            GenerateByFileCoroutine(this@MainViewModel)()
        }
    }

    /**
     * Whether a stored cover is still generating, which blocks starting another one.
     */
    suspend fun checkHasGeneratingRecord(): Boolean = withContext(Dispatchers.IO) {
        RalneRixDatabase.instance.songDao().getAll().any { it.isGenerating() }
    }

    companion object {
        fun pickDocument(context: Context) {
            // Casting to MainActivity throws ClassCastException for any other context.
            val callback = (context as MainActivity).shareLauncher

            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.allMimeTypes)
            }
            callback.launch(intent)
        }

        fun pickVideo(context: Context) {
            val callback = (context as MainActivity).shareLauncher
            // Picks from the shared external video collection, limited to the listed video types.
            val intent = Intent(
                Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            ).apply {
                type = "video/*"
                putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.videoMimeTypes)
            }
            callback.launch(intent)
        }
    }
}
