package app.generation

/**
 * The name the result screen uses for saving the exported video to the gallery.
 */
typealias SaveFileTask = SaveToGalleryTask
