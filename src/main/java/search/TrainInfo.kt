package search

/** The answer of train-id: the id the next training is sent with. */
class TrainInfo(
    val trainId: String = "",
)
