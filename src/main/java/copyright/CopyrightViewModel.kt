package copyright

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.api.ApiServices
import app.ralnerix.api.request
import app.ui.ApiResponse

/**
 * The copyright complaint: the four fields in the form's order (rights holder, work, email,
 * registration details) and the state of their submission.
 */
class CopyrightViewModel : ViewModel() {

    val inputs = Array(4) { "" }

    val submitState = MutableLiveData<ApiResponse<Any>>()

    fun submit() = request(submitState) {
        ApiServices.serverApi.submitCopyrightFeedback(inputs[1], inputs[0], inputs[2], inputs[3])
    }
}
