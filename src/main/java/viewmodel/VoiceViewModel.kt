package viewmodel

/** The voices' view model, under the name the search sheet imports. */
typealias VoiceViewModel = voice.VoiceViewModel
