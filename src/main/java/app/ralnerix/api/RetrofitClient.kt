package app.ralnerix.api

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun <T> ViewModel.request(
    liveData: MutableLiveData<ApiResponse<T>>,
	block: suspend () -> ApiResponse<T>
) {
	viewModelScope.launch(Dispatchers.IO) {
		liveData.postValue(ApiResponse.loading())
		liveData.postValue(block.withCatching())
	}
}

suspend fun <T> (suspend () -> ApiResponse<T>).withCatching(): ApiResponse<T> = try {
    this.invoke()
} catch (e: CancellationException) {
	throw e
} catch (e: Throwable) {
	// Any other Throwable becomes a failed response with code -3 instead of
	// propagating.
	ApiResponse.failed(code = -3, e = e)
}

/** The same, with the call passed as a block: `withCatching { api.call() }`. */
@JvmName("withCatchingBlock")
suspend fun <T> withCatching(block: suspend () -> ApiResponse<T>): ApiResponse<T> = block.withCatching()
