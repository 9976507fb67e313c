package timbre

/**
 * The answer of closest-timbre and its status: on SUCCESS the catalogue voice closest to the
 * sample sent.
 */
class TimbreInfo(
    val processId: String = "",
    val generationStatus: String? = null,
    val modelId: String? = null,
    val modelName: String? = null,
    val avatarUrl: String? = null,
    val similarity: Double = 0.0,
)
