package app.library.card

/**
 * The list adapter's name for a row of the compositions list.
 */
typealias RecordItemView = LibraryCardView
