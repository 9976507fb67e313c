/*
 * Opens the system photo picker limited to images and sends the request through the activity's
 * cover launcher; the context must be an UploadVoiceActivity.
 */
package com.cydetro.ralnerix.ui.more.upload

import android.content.Context

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

class PermissionRequestAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val lifecycle = context as UploadVoiceActivity
        val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        lifecycle.coverPickerLauncher.launch(request)
    }
}
