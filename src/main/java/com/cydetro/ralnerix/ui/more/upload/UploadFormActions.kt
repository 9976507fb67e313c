package com.cydetro.ralnerix.ui.more.upload

import android.view.View

/** The picker launchers of the upload activity, under the names the form's actions use. */
val UploadVoiceActivity.audioPickerLauncher get() = audioPickLauncher

val UploadVoiceActivity.coverPickerLauncher get() = mediaPickLauncher

/** The agreement toggle: each tap switches it between agreed and not agreed. */
class CloseClickListener(private val view: View) : (View) -> Unit {
    override fun invoke(v: View) {
        view.isSelected = !view.isSelected
    }
}

/** The submit button of the upload form. */
class SubmitClickListener(private val layout: UploadVoiceLayout) : (View) -> Unit {
    override fun invoke(v: View) {
        layout.submit()
    }
}
