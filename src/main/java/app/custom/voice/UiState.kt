package app.custom.voice

/**
 * The training upload: not started, sending with [task] percent done, or sent.
 */
data class UiState(val state: Int, val task: Int = 0) {
    companion object {
        val DEFAULT = UiState(0)
        val UPLOADING = UiState(1)
        val UPLOADED = UiState(2)
    }
}
