/*
 * Unpacks a zip archive into a destination directory, starting one async child in the caller's
 * scope for each entry. The archive is deleted only after every child finishes. Each child rejects
 * any entry whose resolved path falls outside the destination, then creates a directory or copies
 * the file's bytes. The zip handle is closed whether or not a child fails.
 */
package app.recorditem

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ExtractZipJob(
    private val destDir: File,
    private val zipFile: File
) {

    suspend fun CoroutineScope.extract() {
        destDir.mkdirs()
        val zip = ZipFile(zipFile)
        // The trailing separator makes the prefix test exact: with destDir /data/out, the path
        // /data/outside/x does not start with /data/out/ and is rejected.
        val destPath = destDir.canonicalPath + File.separator
        // Every entry is written out concurrently
        val jobs = ArrayList<Deferred<Long>>()
        for (entry in zip.entries()) {
            jobs.add(async {
                val outputFile = File(destDir, entry.name)
                if (!outputFile.canonicalPath.startsWith(destPath)) {
                    throw IOException("Entry is outside of the target dir: ${entry.name}")
                }
                if (entry.isDirectory) {
                    outputFile.mkdirs()
                    // Directories yield 0L so every job carries a Long, matching the byte count
                    // that copyTo returns.
                    return@async 0L
                }
                outputFile.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(outputFile).use { output ->
                        input.copyTo(output)
                    }
                }
            })
        }
        // awaitAll rethrows the first entry failure; the delete below is then skipped, so
        // the archive stays on disk.
        try {
            jobs.awaitAll()
        } finally {
            zip.close()
        }
        zipFile.delete()
    }
}
