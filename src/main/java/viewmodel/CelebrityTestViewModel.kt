package viewmodel

/** The celebrity test's view model, under the name its waiting page imports. */
typealias CelebrityTestViewModel = viewmodels.CelebrityTestViewModel
