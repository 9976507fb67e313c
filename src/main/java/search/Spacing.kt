package search

internal class Spacing(val top: Int, val bottom: Int = 0) {

    companion object {
        /**
         * Both presets leave bottom at 0; they differ only in top.
         */
        val DEFAULT = Spacing(0)
        val ALTERNATE = Spacing(2)

        /** The state of a finished request. */
        val DONE = ALTERNATE
    }
}
