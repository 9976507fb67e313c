package tasks

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ralnerix.api.request
import app.ui.ApiResponse

/** Runs the call [block], posting "loading" and then its answer to [liveData]. */
fun <T> ViewModel.launch(liveData: MutableLiveData<ApiResponse<T>>, block: suspend () -> ApiResponse<T>) =
    request(liveData, block)
