package app.network

/** Callbacks of a server call. */
interface ApiCall {

    /** Gets the data of a successful answer. */
    fun interface SuccessHandler {
        suspend fun handle(data: Any?)
    }
}
