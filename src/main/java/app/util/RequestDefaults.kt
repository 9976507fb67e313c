package app.util

/**
 * Values the record requests send along with the record id.
 */
object RequestDefaults {
    /** The keyfrom of a delete: the app's identifier, as every other request sends it. */
    val deleteType: String
        get() = AppConfig.appIdentifier
}
