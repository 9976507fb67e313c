package app.custom.voice

import app.ralnerix.api.ProgressCallback

class UploadProgressListener(
        val progressValues: LongArray,
        val totalDuration: Long,
        val owner: ZenvoNixViewModel
): ProgressCallback {
  override fun onProgress(index: Int, uploaded: Long, current: Long) {
    progressValues[index] = uploaded
    var currentTaskDuration = 0L
    progressValues.forEach {
      currentTaskDuration += it
    }
    
    // Uploaded counts of 30 and 20 with totalDuration 200 give 25. totalDuration must not be zero.
    val task = (currentTaskDuration * 100 / totalDuration).toInt()
    owner.uiState.value = UiState.UPLOADING.copy(task = task)
  }
}
