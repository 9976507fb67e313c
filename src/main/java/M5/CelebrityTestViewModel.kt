package M5

/** The celebrity test's view model, under the name its result page imports. */
typealias CelebrityTestViewModel = viewmodels.CelebrityTestViewModel
