package app.library.card

/**
 * The name the row actions use for the sheet of actions on one composition.
 */
internal typealias EditRecordLayout = ResultsLayout
