package app.custom.voice

import app.ralnerix.api.ProgressCallback

class UploadProgressListener(
        val progressValues: LongArray,
        val totalBytes: Long,
        val owner: ZenvoNixViewModel
): ProgressCallback {
  override fun onProgress(index: Int, uploaded: Long, current: Long) {
    progressValues[index] = uploaded
    var uploadedBytes = 0L
    progressValues.forEach {
      uploadedBytes += it
    }
    
    // Uploaded counts of 30 and 20 bytes of 200 give 25. totalBytes must not be zero.
    val task = (uploadedBytes * 100 / totalBytes).toInt()
    // The request body is written on the HTTP client's thread, so the state is posted.
    owner.uiState.postValue(UiState.UPLOADING.copy(task = task))
  }
}
