package app.ui.main

import app.ralnerix.api.ApiServices
import app.util.AppConfig

class FetchNetworkResultCoroutine(private val query: String) {

    /**
     * Fetches the cover tags for this query under the app identifier, returning an untyped result.
     */
    suspend operator fun invoke(): Any? {
        return ApiServices.serverApi.getCoverTags(query, AppConfig.appIdentifier)
    }

}
