package app.emptystate

import com.cydetro.ralnerix.ui.dialog.RateLayout

/**
 * The centred dialog of UiProvider slot C: the rate prompt, shown once per entry key.
 */
typealias EmptyStateView = RateLayout
