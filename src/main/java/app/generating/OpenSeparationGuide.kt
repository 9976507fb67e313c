/*
 * Opens the separation guide screen for a file, passing the file's absolute path in the
 * "file_path" extra.
 */
package app.generating

import android.content.Context
import android.content.Intent
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import java.io.File

class OpenSeparationGuide(
    private val context: Context
) : (File) -> Unit {
    /**
     * SeparationClick passes this object as the export callback, so the file here is the exported
     * media.
     */
    override fun invoke(file: File) {
        val intent = Intent(context, SeparationGuideActivity::class.java)
        intent.putExtra("file_path", file.absolutePath)
        // Only a GenerationResultActivity holds the launcher for the guide screen
        (context as? GenerationResultActivity)?.separationLauncher?.launch(intent)
    }
}
