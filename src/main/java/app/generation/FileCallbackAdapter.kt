/*
 * Forwards each File it receives to the wrapped callback, unchanged.
 */
package app.generation

import java.io.File

class FileCallbackAdapter(
  private val callback: ((File) -> Unit)
) : (File) -> Unit {
  override fun invoke(file: File) {
    callback.invoke(file)
  }
}
