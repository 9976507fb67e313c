package search

/** The answer of the term analysis: one result for each term sent. */
internal class TermAnalysis(
    val list: List<TermResult>? = null,
)
