package app.emptystate

import com.cydetro.singwake.rate.RateLayout

/**
 * The centred dialog of UiProvider slot C: the rate prompt, shown once per entry key.
 */
typealias EmptyStateView = RateLayout
