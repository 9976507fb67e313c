package files

import android.content.Context
import android.net.Uri
import app.util.getFileName

object FileNames {
    /** The name the picked file is shown under, as its provider reports it. */
    fun displayName(context: Context, uri: Uri): String? = context.getFileName(uri)
}
