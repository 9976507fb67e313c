package app.custom.voice

import voice.UploadStep

/** The names the view model and the sample views use for the upload steps. */
typealias EditRecordLayout = UploadStep
typealias VoiceMode = UploadStep
