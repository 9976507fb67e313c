/*
 * Dismisses the owner and clears the audio cache, then, only when the context is an Activity,
 * finishes it with RESULT_OK.
 */
package app.zenvonix

import android.app.Activity
import android.content.Context
import android.view.View
import app.audio.AudioCache

class ConfirmClick(
    private val owner: InitialPadding,
    private val context: Context
) : (View) -> Unit {
    override fun invoke(view: View) {
        owner.dismiss()
        AudioCache.clear()

        (context as? Activity)?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
