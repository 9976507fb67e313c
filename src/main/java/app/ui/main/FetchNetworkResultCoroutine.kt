/*
 * Fetches cover tags for the query string from the server api, tagged with the app identifier.
 */
package app.ui.main

import app.ralnerix.api.ApiServices
import app.ui.ApiResponse
import app.util.AppConfig
import model.TagList

class FetchNetworkResultCoroutine(private val query: String) {

    suspend operator fun invoke(): ApiResponse<TagList> {
        return ApiServices.serverApi.getCoverTags(query, AppConfig.appIdentifier)
    }

}
