package search

/** The answer of the asset balance: how much of the asked asset the device holds. */
class BalanceInfo(
    val balance: Int = 0,
)
