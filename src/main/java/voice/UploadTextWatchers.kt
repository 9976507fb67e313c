package voice

import android.text.Editable
import android.text.TextWatcher
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceLayout

/** The view model of the activity the upload form is shown in. */
private val UploadVoiceLayout.formViewModel
    get() = ViewModelProvider(context as ComponentActivity)[UploadVoiceViewModel::class.java]

/** Keeps the typed name in the upload form's view model. */
class NameTextWatcher(private val layout: UploadVoiceLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        layout.formViewModel.name = s.toString()
    }
}

/** Keeps the typed description in the upload form's view model. */
class DescriptionTextWatcher(private val layout: UploadVoiceLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        layout.formViewModel.description = s.toString()
    }
}
