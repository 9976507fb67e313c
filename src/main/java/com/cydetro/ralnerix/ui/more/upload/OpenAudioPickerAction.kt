/*
 * Opens the system document picker for audio files and sends the intent through the activity's
 * audio launcher.
 */
package com.cydetro.ralnerix.ui.more.upload

import app.util.MimeTypes as AudioMimeTypes

import android.content.Context
import android.content.Intent

class OpenAudioPickerAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        // The context must be an UploadVoiceActivity; any other context throws a
        // ClassCastException here.
        val lifecycle = context as UploadVoiceActivity
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "audio/*"
            putExtra(Intent.EXTRA_MIME_TYPES, AudioMimeTypes.audioMimeTypes)
        }
        lifecycle.audioPickerLauncher.launch(intent)
    }
}
