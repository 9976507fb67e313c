/*
 * Forwards each file it receives, unchanged, to the wrapped callback.
 */
package app.generating

import java.io.File

class FileCallbackAdapter(
    private val callback: (File) -> Unit
) : (File) -> Unit {
    override fun invoke(file: File) {
        callback(file)
    }
}
