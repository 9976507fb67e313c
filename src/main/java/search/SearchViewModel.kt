package search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ralnerix.api.ApiServices
import app.ralnerix.api.withCatching
import app.ui.ApiResponse
import app.util.AppConfig
import kotlinx.coroutines.launch
import song.SearchResult

/**
 * The search sheet: the completions of the typed term and the song search.
 */
class SearchViewModel : ViewModel() {

    /** The completions already fetched, by term. */
    val cache = mutableMapOf<String, List<String>>()

    /** The completions of the last term asked for; the sheet clears it once shown. */
    val suggestions = MutableLiveData<ApiResponse<SuggestionList>?>()

    fun loadSuggestions(term: String) {
        viewModelScope.launch {
            val answer = withCatching { ApiServices.serverApi.getSuggestions(term, SUGGESTION_COUNT, AppConfig.appIdentifier) }
            val list = answer.data?.list.orEmpty()
            if (answer.isSuccess) cache[term] = list
            suggestions.value = ApiResponse(
                data = SuggestionList(list.map(::Suggestion)),
                code = if (answer.isSuccess) 0 else answer.code,
            )
        }
    }

    suspend fun search(term: String): ApiResponse<SearchResult> =
        withCatching { ApiServices.serverApi.searchSongs(term, PAGE_SIZE, AppConfig.appIdentifier) }

    private companion object {
        const val SUGGESTION_COUNT = 10
        const val PAGE_SIZE = 20
    }
}

/** The completions of a term. */
class SuggestionList(val items: List<Suggestion>)

class Suggestion(val text: String)
