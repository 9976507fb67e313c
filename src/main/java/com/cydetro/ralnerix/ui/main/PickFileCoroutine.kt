/*
 * Extracts the audio track from a picked video, shows percentage progress in the loading dialog,
 * then passes the file to the main view model.
 */
package com.cydetro.ralnerix.ui.main

import android.net.Uri
import audio.Udio
import app.dialog.LoadingDialog

suspend fun MainActivity.handlePickedVideo(dialog: LoadingDialog, uri: Uri) {
    dialog.setMessage("提取音轨中")
    // 提取音轨，并在对话框中显示进度
    val audioFile = Udio.extractAudio(uri) { progress: Int ->
        dialog.setMessage("提取音轨中: $progress%")
    }

    getCoverViewModel().selectAudioFile(this, audioFile)
}
