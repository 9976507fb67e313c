package song

/** The answer of the suggestions: the completions of the term typed. */
class InitialPadding(
    val list: List<String>? = null,
)
