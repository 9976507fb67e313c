/*
 * Exports the previewed media, then opens the separation guide with the resulting file.
 */
package app.generating

import android.content.Context
import android.view.View

class SeparationClick(
    private val view: PreviewLayout,
    private val context: Context
) : (View) -> Unit {
    override fun invoke(v: View) {
        view.viewModel.exportMedia(context, OpenSeparationGuide(context))
    }
}
