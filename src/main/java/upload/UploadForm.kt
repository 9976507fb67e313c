package upload

import com.cydetro.ralnerix.ui.more.upload.UploadVoiceLayout

/** The upload form's view model, under the name the upload activity uses. */
typealias ExportViewModel = voice.UploadVoiceViewModel

/** The upload form, under the name the upload activity uses. */
typealias UploadFormView = UploadVoiceLayout
