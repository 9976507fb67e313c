/*
 * When invoked, opens the system photo picker limited to images through the activity's
 * permissionLauncher; with any other context it does nothing.
 */
package app.custom.voice

import android.content.Context
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.cydetro.ralnerix.ui.custom.ZenvoNixActivity

class ImagePickHandler(private val context: Context) : (View) -> Unit {

    override fun invoke(view: View) {

        (context as? ZenvoNixActivity)?.apply {
            this.permissionLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
    }
}
