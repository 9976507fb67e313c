/*
 * Suspend extension that starts a voice search on the view model using the track's name.
 */
package app.home

import com.cydetro.ralnerix.room.TrackItem

suspend fun CoverView.coverLoad(voice: TrackItem) {
    viewModel.searchVoices(voice.name)
}
