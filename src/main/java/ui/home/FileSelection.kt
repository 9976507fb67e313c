package ui.home

import androidx.lifecycle.MutableLiveData
import java.io.File

/**
 * The song picked on the home screen to cover: nothing yet, a file, or a web link. The view
 * model holds one; the picked-file row observes [state].
 */
class FileSelection {

    enum class FileState { IDLE, FILE, LINK }

    val state = MutableLiveData(FileState.IDLE)

    var file: File? = null

    var url: String? = null

    /** The picked file's size, such as "3.21MB"; empty when no file is picked. */
    fun details(): String {
        val length = file?.length() ?: return ""
        return "%.2fMB".format(length / 1E6f)
    }

    /** Forgets the pick, back to nothing picked. */
    fun reset() {
        file = null
        url = null
        state.value = FileState.IDLE
    }

    /** The row's clear button. */
    fun onActionClick() {
        reset()
    }
}
